// Stand-in for Google Mobile Ads (not served by any registry here; ad services are not rebuilt):
// no network. Loading marks an ad loaded; showing consumes it, logs that it showed and tells the
// listener that it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		Log.i("InterstitialAd", "shown: " + adUnitId);
		listener.onAdClosed();
	}
}
