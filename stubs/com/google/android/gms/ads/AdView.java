/*
 * Stand-in for the Google Mobile Ads SDK's banner (an ad service that is not part of this project
 * and can't be reached here): a loaded ad is a plain grey placeholder with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	/** The stand-in serves the same placeholder for every ad unit. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	/**
	 * The SDK's loadAd throws IllegalStateException when ad size or ad unit id is unset; this stub
	 * never checks.
	 */
	public void loadAd(AdRequest request) {
		request.answer(getContext(), mAdListener, new Runnable() {
			@Override
			public void run() {
				setText("Ad");
				setTextColor(Color.BLACK);
				setBackgroundColor(Color.LTGRAY);
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
