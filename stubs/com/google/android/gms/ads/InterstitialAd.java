/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (an ad service that is not part of this
 * project and can't be reached here): a loaded ad shows as a full-screen placeholder dialog, and
 * closing that dialog closes the ad.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {

	private final Context mContext;
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	/** The stand-in serves the same placeholder for every ad unit. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(AdRequest request) {
		request.answer(mContext, mAdListener, new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		// The SDK shows nothing when no ad is loaded; this stub shows its placeholder dialog and
		// opens the ad even then.
		mLoaded = false;
		TextView ad = new TextView(mContext);
		ad.setText("Ad");
		ad.setGravity(Gravity.CENTER);
		Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(ad);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				mAdListener.onAdClosed();
			}
		});
		dialog.show();
		mAdListener.onAdOpened();
	}
}
