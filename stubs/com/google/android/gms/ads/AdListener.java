/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not part of this project and can't
 * be reached here): the listener of an ad's events.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
