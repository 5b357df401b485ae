package com.solritia.tattoomyphotocamera;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * A Google interstitial for the ad unit in strings.xml; a new one loads once it closes.
 */
public class GoogleAd extends AdListener {

	InterstitialAd interstitialAd;

	public GoogleAd(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(activity.getString(R.string.google_interstitial_id));
		interstitialAd.setAdListener(this);
		load();
	}

	void load() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public void showInterstitial(int i) {
		if (interstitialAd.isLoaded()) interstitialAd.show();
	}

	@Override
	public void onAdClosed() {
		load();
	}
}
