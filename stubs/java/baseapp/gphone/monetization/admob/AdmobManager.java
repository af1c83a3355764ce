// Plain stand-in for the banner-ad manager built on the AdMob SDK, which is not available here:
// it shows no ads and hides the ad view if the layout has one.
package baseapp.gphone.monetization.admob;

import android.view.View;

import baseapp.gphone.main.BaseApp;
import baseapp.gphone.main.R;
import baseapp.gphone.main.SingletonMap;

public class AdmobManager {

	public static AdmobManager getInstance() {
		AdmobManager instance = (AdmobManager)SingletonMap.getInstance().get(AdmobManager.class);
		if (instance == null) {
			instance = new AdmobManager();
			SingletonMap.getInstance().set(instance);
		}
		return instance;
	}

	public void init() {
		View adView = BaseApp.getInstance().findViewById(R.id.admob_adView);
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}
}
