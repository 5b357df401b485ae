// Stand-in for the Unity Ads 1.x SDK (not served by any registry here; ad services are not rebuilt):
// no network. Once init has a game id a video is ready, and show() plays it at once by calling the
// listener back as a watched video does.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

	private static IUnityAdsListener listener;
	private static boolean ready;

	public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
		listener = unityAdsListener;
		ready = !gameId.isEmpty();
		if (ready) listener.onFetchCompleted();
		else listener.onFetchFailed();
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return ready;
	}

	public static boolean canShowAds() {
		return ready;
	}

	public static boolean show() {
		if (!ready) return false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted("reward", false);
		listener.onHide();
		return true;
	}
}
