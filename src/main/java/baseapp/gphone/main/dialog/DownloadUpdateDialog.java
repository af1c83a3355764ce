/*
 * Downloads an application update package to external storage, shows its progress, and opens the
 * system installer only when the file's package name and signing certificates match the installed
 * app. showConfirmDownloadDialog asks first, and its button calls startDownload, which runs a
 * DownloadUpdateFileTask: onPreExecute shows the progress dialog, doInBackground streams the file
 * and publishes percentages or -1 on failure, and onPostExecute checks the signatures again before
 * launching the installer. The activity-destroy event dismisses both dialogs and cancels any
 * running task.
 */
package baseapp.gphone.main.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;
import baseapp.gphone.main.handler.EventDict;
import baseapp.gphone.main.handler.EventHandler;
import baseapp.gphone.main.handler.HandlerEventRegistry;
import baseapp.gphone.main.helper.StringDict;
import baseapp.gphone.main.util.EmoDepot;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadUpdateDialog implements IBaseDialog {
	public static DownloadUpdateDialog getInstance() {
		return (DownloadUpdateDialog) SingletonMap.getInstance().get(
				DownloadUpdateDialog.class);
	}

	@Override
	public void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mConfirmDialog != null) {
			mConfirmDialog.dismiss();
		}
		// The task stays null until startDownload runs, hence the check.
		if (downloadUpdateFileTask_ != null) {
			downloadUpdateFileTask_.cancel(true);
		}
	}

	public static void init() {
		final DownloadUpdateDialog instance = new DownloadUpdateDialog();
		SingletonMap.getInstance().set(instance);
	}

	private BaseApp baseApp;

	private Dialog mDialog;
	private Button downloadUpdateCancelBtn_;
	private TextView downloadUpdateProgressTV_;
	private ProgressBar downloadUpdateProgressBar_;

	private DownloadUpdateFileTask downloadUpdateFileTask_;

	private Dialog mConfirmDialog;

	public DownloadUpdateDialog() {
		// put event handlers here
		final EventHandler activityOnDestroy = new EventHandler() {
			public void onEvent(Object who, Object data) {
				DownloadUpdateDialog.this.onDestroy();
			}
		};
		HandlerEventRegistry.addHandler(EventDict.ActivityOnDestroy, activityOnDestroy);

		baseApp = BaseApp.getInstance();

		mDialog = new Dialog(baseApp, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Back presses and outside taps cannot close the download dialog; only the Cancel button,
		// a successful download or onDestroy hides it.
		mDialog.setCancelable(false);
		mDialog.setContentView(R.layout.download_update_dialog);
		mDialog.findViewById(R.id.download_update_bg).setBackgroundResource(BaseConfig.BG_DIALOG);

		downloadUpdateProgressTV_ = (TextView) mDialog.findViewById(R.id.download_update_progress_text);
		downloadUpdateProgressBar_ = (ProgressBar) mDialog.findViewById(R.id.download_update_progress_bar);

		downloadUpdateCancelBtn_ = (Button) mDialog.findViewById(R.id.download_update_cancel);
		downloadUpdateCancelBtn_.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel(true) marks the task cancelled; the read loop checks isCancelled after
				// each chunk and throws, ending the copy.
				downloadUpdateFileTask_.cancel(true);
				hideDownloadUpdateDialog();
			}
		});
	}

	/**
	 * A fresh task is made on each call because an AsyncTask instance may be executed only once.
	 */
	public void startDownload() {
		downloadUpdateFileTask_ = new DownloadUpdateFileTask();
		downloadUpdateFileTask_.execute();
	}

	public void showDownloadUpdateDialog() {
		mDialog.show();
	}

	public void hideDownloadUpdateDialog() {
		mDialog.dismiss();
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, declares this
	 * app's package name, and the installed package has signatures too; any exception yields
	 * false.
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		try {
			final PackageManager pm = baseApp.getPackageManager();
			final String packageName = baseApp.getPackageName();
			final PackageInfo archiveInfo =
					pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !packageName.equals(archiveInfo.packageName)) {
				return false;
			}
			final PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order and repeats: archive {A, B} against installed {B, A}
			// matches, while {A} against {A, B} does not.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)).equals(
					new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Takes no real parameters, publishes a percentage or -1 as progress, and always returns null,
	 * so success is carried in isDownloaded_ instead.
	 */
	public class DownloadUpdateFileTask extends AsyncTask<String, Integer, String> {
		private URLConnection connection_;
		private InputStream input_;
		private OutputStream output_;
		private String fileName_;
		private boolean isDownloaded_;

		public void onPreExecute() {
			showDownloadUpdateDialog();
			downloadUpdateProgressBar_.setProgress(0);
			downloadUpdateProgressTV_.setText(baseApp.getString(R.string.connecting));
		}

		public String doInBackground(String... sUrl) {
			isDownloaded_ = false;
			try {
				// The remote name and the local file name use the same app_file_name plus postfix.
				final URL url =
						new URL("https://files.gamehost.example/bin/" + baseApp.getString(R.string.app_file_name) + BaseConfig.DOWNLOAD_UPDATE_FILE_POSTFIX);
				connection_ = url.openConnection();
				connection_.connect();

				// getContentLength() is -1 when the server sends no length; no percentage is shown
				// then.
				final int lengthOfFile = connection_.getContentLength();
				input_ = new BufferedInputStream(url.openStream());
				fileName_ = baseApp.getString(R.string.app_file_name) + BaseConfig.DOWNLOAD_UPDATE_FILE_POSTFIX;
				output_ = new FileOutputStream("/sdcard/" + fileName_);

				final byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input_.read(data)) != -1) {
					if (isCancelled()) {
						throw new Exception("Download update cancelled.");
					}
					total += count;
					output_.write(data, 0, count);
					// total is a long, so total * 100 cannot overflow for large files; 512000 of
					// 1024000 bytes gives 50.
					if (lengthOfFile > 0) publishProgress((int) (total * 100 / lengthOfFile));
				}
				output_.flush();
				output_.close();
				input_.close();

				// The check runs only after both streams are closed so the whole file is read; a
				// mismatch deletes it and the throw routes into the catch, which reports -1.
				final File downloadedFile = new File("/sdcard/" + fileName_);
				if (!isSignedLikeInstalledApp(downloadedFile)) {
					downloadedFile.delete();
					throw new Exception("Downloaded update does not match the installed application.");
				}

				isDownloaded_ = true;
			} catch (Exception e) {
				e.printStackTrace();
				isDownloaded_ = false;
				// -1 is the failure marker that onProgressUpdate turns into the error text; the
				// dialog then stays open until Cancel is pressed.
				publishProgress(-1);
				try {
					input_.close();
					output_.close();
				} catch (Exception e1) {}
			}
			return null;
		}

		/**
		 * AsyncTask calls this on the UI thread instead of onPostExecute once the task is
		 * cancelled, so the installer is never started after a cancel.
		 */
		public void onCancelled() {
			downloadUpdateProgressTV_.setText(baseApp.getString(R.string.canceling));
			try {
				output_.close();
				input_.close();
			} catch (Exception e) {}
		}

		public void onPostExecute(String result) {
			if (isDownloaded_) {
				hideDownloadUpdateDialog();
				final File apkFile = new File("/sdcard/" + fileName_);
				// The signature check is repeated right before launching, and a mismatch returns
				// without any message.
				if (!isSignedLikeInstalledApp(apkFile)) {
					return;
				}
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The package-archive MIME type with a file Uri makes ACTION_VIEW open the system
				// installer for the downloaded file.
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				baseApp.startActivity(intent);
			}
		}

		public void onProgressUpdate(Integer... progress) {
			if (progress[0] != -1) {
				downloadUpdateProgressBar_.setProgress(progress[0]);
				downloadUpdateProgressTV_.setText(baseApp.getString(R.string.downloading) + "(" + progress[0] + "%)");
			} else {
				downloadUpdateProgressTV_.setText(baseApp.getString(R.string.canceling_due_to_error));
			}
		}
	}

	/**
	 * Each call builds a new confirm dialog and replaces mConfirmDialog; the OK button starts the
	 * download and then dismisses it.
	 */
	public void showConfirmDownloadDialog() {
		mConfirmDialog = StyledAlertDialog.create(StringDict.getString(R.string.require_update_title),
				StringDict.getString(R.string.require_update_content), baseApp);
		StyledAlertDialog
				.okButton(
						mConfirmDialog,
						EmoDepot.getInstance().getSysImageString(
								"{check}" + StringDict.getString(R.string.update_download)),
						new View.OnClickListener() {
							public void onClick(View v) {
								startDownload();
								mConfirmDialog.dismiss();
							}
						});
		mConfirmDialog.show();
	}
}
