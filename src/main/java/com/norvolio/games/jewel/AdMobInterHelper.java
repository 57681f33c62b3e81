/*
 * Keeps one interstitial ready: the constructor starts the first load and every close starts the
 * next one. Because of this, showIntAd finds a loaded ad again once the previous one has been
 * dismissed.
 */
package com.norvolio.games.jewel;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loaded. The static showIntAd reaches the helper made last.
 */
public class AdMobInterHelper {

	private static AdMobInterHelper sInstance;
	private InterstitialAd mInterstitialAd;

	public AdMobInterHelper(Activity activity, String adUnitId) {
		mInterstitialAd = new InterstitialAd(activity);
		mInterstitialAd.setAdUnitId(adUnitId);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// load the next one
				loadAd();
			}
		});
		loadAd();
		// Set after the first load is requested, and a helper built later replaces this one for
		// showIntAd.
		sInstance = this;
	}

	private void loadAd() {
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows the interstitial only once it has loaded.
	 */
	public static void showIntAd() {
		// A request that arrives before loading finishes is dropped, not queued.
		if (sInstance != null && sInstance.mInterstitialAd.isLoaded()) {
			sInstance.mInterstitialAd.show();
		}
	}
}
