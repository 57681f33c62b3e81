/*
 * Manages one AdMob banner inside a RelativeLayout that the caller owns. The constructor only
 * stores the activity and the container, and init must run next, because every other method uses
 * the AdView that init creates. After init, setAlignment positions the banner and loadAd requests
 * an ad, passing its events to the caller's listener. The helper never reveals the banner itself,
 * so the caller must call setVisible. The three lifecycle methods pass the activity's pause,
 * resume and destroy on to the AdView.
 */
package com.norvolio.games.jewel;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Holds the banner inside its container. The banner stays hidden until setVisible(true).
 */
public class AdMobHelper {

	private Activity mActivity;
	private RelativeLayout mContainer;
	private AdView mAdView;

	public AdMobHelper(Activity activity, RelativeLayout container) {
		mActivity = activity;
		mContainer = container;
	}

	public void init(String adUnitId) {
		mAdView = new AdView(mActivity);
		mAdView.setAdUnitId(adUnitId);
		// Hidden from the start so that an empty banner takes no space, and setVisible is the only
		// way back to VISIBLE.
		mAdView.setVisibility(View.GONE);
		// RelativeLayout parameters are required here because setAlignment casts getLayoutParams
		// to that type.
		mContainer.addView(mAdView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Horizontal: -1 left, 0 centre, 1 right. Vertical: -1 bottom, 0 centre, 1 top.
	 */
	public void setAlignment(int horizontal, int vertical) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
		// For example, horizontal 0 and vertical -1 add CENTER_HORIZONTAL and ALIGN_PARENT_BOTTOM,
		// which gives a centred banner at the bottom.
		params.addRule(horizontal < 0 ? RelativeLayout.ALIGN_PARENT_LEFT
				: horizontal > 0 ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(vertical < 0 ? RelativeLayout.ALIGN_PARENT_BOTTOM
				: vertical > 0 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.CENTER_VERTICAL);
		mAdView.setLayoutParams(params);
	}

	public void loadAd(AdListener listener) {
		mAdView.setAdListener(listener);
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	public void setVisible(boolean visible) {
		mAdView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onPause() {
		mAdView.pause();
	}

	public void onResume() {
		mAdView.resume();
	}

	public void onDestroy() {
		mAdView.destroy();
	}
}
