/*
 * Shows the profile function list. A ListView is backed by an adapter holding two parallel lists
 * of names and descriptions built from string resources. Its rows open a store page, the change
 * dialogs, a referral email chooser or a comment-reward dialog, or start a referral count request.
 * Each tap is dispatched by row position, so the order of the adapter entries and the cases in its
 * click switch must stay matched. show and hide mark MainProfileView's right top button as pressed
 * or released.
 */
package baseapp.gphone.main.view.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.Manager;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.data.MyProfileData;
import baseapp.gphone.main.dialog.BaseProgressDialog;
import baseapp.gphone.main.dialog.ChangeAvatarDialog;
import baseapp.gphone.main.dialog.ChangeEmailDialog;
import baseapp.gphone.main.dialog.ChangeNameDialog;
import baseapp.gphone.main.dialog.ChangePWDialog;
import baseapp.gphone.main.dialog.ChangeReferrerDialog;
import baseapp.gphone.main.dialog.StyledAlertDialog;
import baseapp.gphone.main.util.EmoDepot;
import baseapp.gphone.main.view.IBaseView;

import java.util.ArrayList;

public class ProfileFunctionView implements IBaseView {
	public static ProfileFunctionView getInstance() {
		return (ProfileFunctionView) SingletonMap.getInstance().get(ProfileFunctionView.class);
	}

	public static void init() {
		ProfileFunctionView instance = new ProfileFunctionView();
		SingletonMap.getInstance().set(instance);
	}
	
	// -------------------- variable ----------------------------
	public BaseApp baseApp = BaseApp.getInstance();
	public Manager manager = Manager.getInstance();
	
	public View view = baseApp.findViewById(R.id.profile_bottom_function_view);
	
	public ListView profileFunctionListView_ = (ListView) baseApp.findViewById(R.id.profile_bottom_function);
	/**
	 * Built during field initialization, before the constructor attaches it to the list; its
	 * constructor reads strings through the outer baseApp, which is already set because fields
	 * initialize in declaration order.
	 */
	public ProfileFunctionAdapter profileFunctionAdapter_ = new ProfileFunctionAdapter(baseApp);
	
	private ProfileFunctionView() {
		profileFunctionListView_.setAdapter(profileFunctionAdapter_);
	}
	
	public class ProfileFunctionAdapter extends BaseAdapter {
		public LayoutInflater inflater_;
		public ArrayList<String> menuNames_;
		public ArrayList<String> menuDescriptions_;
		
		/**
		 * The context parameter only feeds the inflater; every string comes from the outer class's
		 * baseApp.
		 */
		public ProfileFunctionAdapter(BaseApp context) {
			inflater_ = LayoutInflater.from(context);
			
			// Entry i of menuNames_ pairs with entry i of menuDescriptions_ and with case i in
			// getView's click switch. getCount uses only menuNames_, so a shorter description list
			// would throw IndexOutOfBoundsException in getView.
			menuNames_ = new ArrayList<String>();
			menuNames_.add(baseApp.getString(R.string.buy_vip));
			menuNames_.add(baseApp.getString(R.string.change_name));
			menuNames_.add(baseApp.getString(R.string.change_avatar));
			menuNames_.add(baseApp.getString(R.string.change_password));
			menuNames_.add(baseApp.getString(R.string.change_email));
			menuNames_.add(baseApp.getString(R.string.set_referrer_get_reward));
			menuNames_.add(baseApp.getString(R.string.refer_a_friend_get_reward));
			menuNames_.add(baseApp.getString(R.string.post_comment_get_reward));
			menuNames_.add(baseApp.getString(R.string.how_many_refer_by_me));
       
			menuDescriptions_ = new ArrayList<String>();
			menuDescriptions_.add(baseApp.getString(R.string.buy_vip_desc));			
			menuDescriptions_.add(baseApp.getString(R.string.change_name_cost));
			menuDescriptions_.add(baseApp.getString(R.string.change_avatar_cost));
			menuDescriptions_.add(baseApp.getString(R.string.change_your_sign_in_password));
			menuDescriptions_.add(baseApp.getString(R.string.change_email_bound_to_your_account));		
			menuDescriptions_.add(baseApp.getString(R.string.warning_set_referrer_once));
			menuDescriptions_.add(baseApp.getString(R.string.email_to_friend_with_uid));
			menuDescriptions_.add(baseApp.getString(R.string.write_comment_with_uid));
			menuDescriptions_.add(baseApp.getString(R.string.gain_higher_pop_by_refer_more));
		}
		
		@Override
		public int getCount() {
			return menuNames_.size();
		}

		@Override
		public Object getItem(int position) {
			return menuNames_.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used directly as the id.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as given; the background, both texts and the click listener
			// are set again on each bind, so a reused row shows the new position's data.
			if (convertView == null)
	    		convertView = inflater_.inflate(R.layout.single_function, null);

			final Context context = convertView.getContext();
			convertView.findViewById(R.id.function_bg).setBackgroundResource(BaseConfig.BG_SINGLE_FUNCTION);
			
			TextView functionTV   = (TextView) convertView.findViewById(R.id.function_name);
			TextView descriptionTV = (TextView) convertView.findViewById(R.id.function_desc);
			
			functionTV.setText(menuNames_.get(position));
			descriptionTV.setText(menuDescriptions_.get(position));		
			
			// The listener captures this bind's final position, so a recycled row gets a fresh
			// listener pointing at its new position.
			convertView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					switch(position) {
					case 0:
						// Opens the VIP purchase page in whichever app handles ACTION_VIEW,
						// started from the row's own context.
						Intent viewIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://vendor.example/shop/buyvip.html")); 
						context.startActivity(viewIntent);
						break;
					case 1:
						ChangeNameDialog.getInstance().showChangeNameDialog();
						break;
					case 2:
						ChangeAvatarDialog.getInstance().showChangeAvaDialog();
						break;
					case 3:
						ChangePWDialog.getInstance().showChangePWDialog();
						break;
					case 4:						
						// Fills the dialog's current-email label from the profile's EMAIL field
						// before showing it.
						ChangeEmailDialog.getInstance().changeEmailOldTV_.setText(
								"Current Login Email: " + "\n"
								+ manager.getMyProfile().getField(MyProfileData.EMAIL)
								+ "\nChange Login Email To:");
						
						ChangeEmailDialog.getInstance().showChangeEmailDialog();
						break;
					case 5:
						ChangeReferrerDialog.getInstance().showChangeReferrerDialog();
						break;
					case 6:
						// Without a profile there is no UID to insert, so this row does nothing.
						if (manager.getMyProfile() == null) break;
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_SUBJECT, baseApp.getString(R.string.refer_email_title));
						
						// Every [x] in the email template is replaced with the UID; for UID 1234,
						// "Use code [x]" becomes "Use code 1234".
						String emailText = baseApp.getString(R.string.refer_email_content).replace(
												"[x]", manager.getMyProfile().getField(MyProfileData.UID));
						i.putExtra(Intent.EXTRA_TEXT, emailText);
						// createChooser lets the user pick which app sends the text/plain message.
						baseApp.startActivity(Intent.createChooser(i, "email"));
						break;
					case 7:	
						// dlg is final so that the OK listener can dismiss it after starting the
						// store search.
						final Dialog dlg = StyledAlertDialog.create(
								baseApp.getString(R.string.post_comment_reward_title),
								Html.fromHtml(baseApp.getString(R.string.post_comment_reward_content)),
								baseApp);
						StyledAlertDialog.okButton(dlg, EmoDepot.getInstance().getSysImageString(
											"{check}" + baseApp.getString(R.string.post_comment)),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent viewIntent = new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://market.android.com/search?q=pub:SampleStudio")); 
										baseApp.startActivity(viewIntent);
										dlg.dismiss();
							   }});
						dlg.show();
						break;
					case 8:
						// The progress dialog is shown before manager.getReferredUserCount is
						// asked for the count.
						BaseProgressDialog.showProgressDialog(baseApp.getString(R.string.retrieving_data), 
								baseApp.getString(R.string.retrieving_data));
						manager.getReferredUserCount();				
						break;
					};
				}
			});
			return convertView;
		}
	}

	@Override
	public void viewWillShow() {
		// Marks the right-hand top button on MainProfileView as pressed while this list is
		// showing; viewWillHide puts back the normal artwork.
		MainProfileView.getInstance().profileFunctionTopBtn_.setBackgroundResource(R.drawable.top_button_right_clicked);
	}
	@Override
	public void viewWillHide() {		
		MainProfileView.getInstance().profileFunctionTopBtn_.setBackgroundResource(R.drawable.top_button_right);
	}
	@Override
	public void onDestroy() {
	}
	@Override
	public void updateView() {		
	}
	@Override
	public void show() {
		viewWillShow();
		view.setVisibility(View.VISIBLE);
	}
	@Override
	public void hide() {
		viewWillHide();
		view.setVisibility(View.GONE);
	}
}
