// Plain stand-in for the interstitial-ad manager built on the AdMob SDK, which is not available
// here: it shows no ads.
package baseapp.gphone.monetization.admob;

import baseapp.gphone.main.SingletonMap;

public class AdmobInterstitialManager {

	public static AdmobInterstitialManager getInstance() {
		AdmobInterstitialManager instance = (AdmobInterstitialManager)SingletonMap.getInstance().get(AdmobInterstitialManager.class);
		if (instance == null) {
			instance = new AdmobInterstitialManager();
			SingletonMap.getInstance().set(instance);
		}
		return instance;
	}

	public void init() {
	}
}
