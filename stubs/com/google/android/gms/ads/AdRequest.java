/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that is not part of this project and can't
 * be reached here): a request is answered on the main thread with a plain placeholder ad while the
 * device has a connection, and with a network error while it has none.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Runs onLoaded and tells the listener, or tells it of the failure. */
	void answer(Context context, final AdListener listener, final Runnable onLoaded) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		final boolean online = info != null && info.isConnected();
		// Only the connection decides the answer here, so this stub never gives the no-fill or
		// internal errors that the real SDK can.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (online) {
					onLoaded.run();
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		});
	}
}
