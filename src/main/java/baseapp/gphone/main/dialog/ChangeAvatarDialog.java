/*
 * Full-screen dialog that lets the user pick a gallery image as a new avatar and submit it.
 * Tapping the image opens the system picker, and the host activity must forward the result to
 * onActivityResult, which stores the URI and shows a preview. Submit works out a new file name,
 * hands it to Manager, shows the progress dialog and closes. doUpload then uploads the stored URI
 * under that name, so it needs submit to have run first. init stores the only instance in
 * SingletonMap, and the constructor registers a hook that dismisses the dialog when the activity
 * is destroyed.
 */
package baseapp.gphone.main.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.util.AvatarDepot;
import baseapp.gphone.main.util.UploadAvatarImgTask;

import java.io.InputStream;

/**
 * dialog to displays change avatar screen
 *
 */
public class ChangeAvatarDialog implements IBaseDialog {

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	public static ChangeAvatarDialog getInstance() {
		return (ChangeAvatarDialog)SingletonMap.getInstance().get(ChangeAvatarDialog.class);
	}
	
	public static void init() {
		ChangeAvatarDialog provider = new ChangeAvatarDialog();
		SingletonMap.getInstance().set(provider);
	}
	public BaseApp baseApp;	
	public Manager manager;

	public Dialog mDialog;

	public ImageView changeAvaIV_;
	public Button changeAvaSubmitBtn_;
	public Button changeAvaCancelBtn_;

	/** reference to the full img to be uploaded, may be null **/
	private Uri selectedImageURI;

	/**
	 * Request code that tells onActivityResult which results belong to this picker.
	 */
	private static final int CHOOSE_IMAGE_REQUEST = 19;

	/**
	 * Set by the submit button and read later by doUpload; it stays null until a submit has
	 * succeeded.
	 */
	private String fileName;

	private ChangeAvatarDialog() {
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, new EventHandler() {
			@Override
			public void onEvent(Object who, Object data) {
				ChangeAvatarDialog.this.onDestroy();
			}
		});
		baseApp = BaseApp.getInstance();
		manager = Manager.getInstance();
		
		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.setContentView(R.layout.change_avatar_dialog);
		mDialog.findViewById(R.id.change_ava_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		changeAvaIV_ = (ImageView) mDialog.findViewById(R.id.change_ava_picker);
		changeAvaIV_.setImageBitmap(AvatarDepot.getInstance().getDefaultAvatar());

		changeAvaIV_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					baseApp.startActivityForResult(intent, CHOOSE_IMAGE_REQUEST);
				} catch (Exception e) {
					baseApp.toastL("Error: Failed to load built-in image browser.");
					Log.e(e.getClass().getName(), e.getMessage(), e);
				}
			}							
		});

		changeAvaSubmitBtn_ = (Button) mDialog.findViewById(R.id.change_ava_submit);
		changeAvaSubmitBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				try {
					// Null until a pick succeeds, and set back to null by cancel.
					if (selectedImageURI == null) {
						baseApp.toastS("Please click the avatar box to pick an image to upload.");
					} else {
						// toggle a trailing "_" so the new file name differs from the current one
						int mid = manager.avatarId.lastIndexOf('.');
						if (mid > 0) {
							String name = manager.avatarId.substring(0, mid);
							if (name.endsWith("_")) {
								name = name.substring(0, name.length() - 1);
							} else {
								name = name + "_";
							}
							fileName = name + ".jpg";
						} else {
							// Reached when avatarId has no dot, or only one at index 0, so the
							// name is built from the avatar folder and the user's UID.
							fileName = BaseConfig.AVATAR_FOLDER + manager.getMyProfile().getField(MyProfileData.UID) + ".jpg";
						}
						manager.updateUserAvatar(fileName);
						// Stored right away, so the next submit toggles from this new name.
						manager.avatarId = fileName;
						BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.change_avatar),
								baseApp.getString(R.string.changing_avatar));
						mDialog.dismiss();
					}
				} catch (Exception e) {
					baseApp.toastS("Error: failed to upload image file.");
				}
			}
		});
		
		changeAvaCancelBtn_ = (Button) mDialog.findViewById(R.id.change_ava_cancel);
		changeAvaCancelBtn_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel also resets the preview and forgets the picked image, so a later submit
				// asks for a new pick.
				mDialog.dismiss();
				changeAvaIV_.setImageBitmap(AvatarDepot.getInstance().getDefaultAvatar());
				selectedImageURI = null;
			}
		});
	}

	public void showChangeAvaDialog() {
		mDialog.show();
	}

	/**
	 * Only results carrying CHOOSE_IMAGE_REQUEST are handled; any other request code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CHOOSE_IMAGE_REQUEST) {
			if (resultCode == Activity.RESULT_OK) {
					InputStream input = null;
					try {
						try {
	                        // The URI is kept even if decoding below fails, so submit can still go
	                        // ahead with it.
	                        selectedImageURI = data.getData();
							input = baseApp.getContentResolver().openInputStream(selectedImageURI);
							Bitmap img = BitmapFactory.decodeStream(input);
							changeAvaIV_.setImageBitmap(img);
						} finally {
							// The stream is closed whether or not decoding succeeds.
							if (input != null)
								input.close();
						}
					} catch (Exception | OutOfMemoryError e) {
						baseApp.toastL("Error: Failed to load user image.");
						e.printStackTrace();
					}
				
			} else {
				// A cancelled pick lands here too, since any result other than RESULT_OK counts as
				// a failure.
				baseApp.toastL("Error: Failed to pick an image.");
			}
		}
	}

	public void doUpload() {
		
		// Uploads the URI from the last pick under the file name chosen by the last submit.
		new UploadAvatarImgTask(selectedImageURI, fileName).execute();
	}

}
