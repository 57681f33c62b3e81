/*
 * Wraps Google Play's in-app billing service behind listener callbacks. startSetup binds the
 * service; once it connects, the helper checks billing support, records mSetupDone and calls the
 * setup listener. Every later operation uses mService without a null check, so setup must have
 * succeeded first. launchPurchaseFlow opens Play's purchase screen and keeps the listener until
 * the activity passes the matching result to handleActivityResult. queryInventoryAsync and
 * consumeAsync run through BillingTask off the main thread. mAsyncInProgress is raised by all
 * three operations and lowered when they finish, but it is only reported and never used to refuse
 * a call.
 */
package com.norvolio.games.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service (API version 3), bound as on a phone. Listeners
 * are called on the main thread. Purchases are taken without a signature check.
 */
public class IabHelper {

	/**
	 * Service response codes that the helper compares against; any other code from the service
	 * passes through unchanged in IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/** The helper's own code for a service error or data it could not read. */
	public static final int IABHELPER_ERROR = -1000;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the response code in the bundles and result intents that the service returns.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context mContext;
	private boolean mDebugLog = false;
	/**
	 * True only after isBillingSupported returned 0. A disconnect leaves it unchanged; only
	 * dispose resets it.
	 */
	private boolean mSetupDone = false;
	private boolean mAsyncInProgress = false;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code of the purchase in progress, matched against the code in handleActivityResult.
	 */
	private int mRequestCode;
	/**
	 * Set while a purchase screen's answer is awaited, and handleActivityResult uses it to tell
	 * that result apart from others.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * Binds the billing service. Setup fails where the service is missing or billing is
	 * unsupported.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The connection must exist before bindService, which takes it, and its callbacks arrive
		// on the main thread.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service is cleared here; mSetupDone keeps its value.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable, and that value stands if asInterface returns null.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_ERROR;
				}
				// For example, a response of 3 leaves mSetupDone false, and the message reports
				// that billing v3 is unavailable.
				mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
				IabResult result = new IabResult(response, mSetupDone ? "Setup successful."
						: "Billing v3 unavailable on this device.");
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the intent explicit, which newer Android releases require for
		// bindService, and it limits the match to the Play Store's service.
		serviceIntent.setPackage("com.android.vending");
		// When binding fails, the listener runs before startSetup returns, and the connection is
		// dropped so that dispose does not try to unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public boolean setupDone() {
		return mSetupDone;
	}

	public boolean asyncInProgress() {
		return mAsyncInProgress;
	}

	public void dispose() {
		// Unbinds only if a bind succeeded, and a second call finds mServiceConn null and skips
		// this step. BillingTasks that are running are not cancelled and still call their
		// listeners.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mSetupDone = false;
		mPurchaseListener = null;
	}

	/**
	 * Starts Play's purchase screen. Its answer comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		// Raised first so that the flag covers the service call, and each early exit lowers it
		// again.
		mAsyncInProgress = true;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			// Bundle.getInt returns 0 for a missing key, so a bundle without a code reads as
			// success.
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				mAsyncInProgress = false;
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts so that handleActivityResult can match the answer.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			mAsyncInProgress = false;
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to launch purchase flow: " + e), null);
		}
	}

	/**
	 * Returns false when the result is not that of the purchase in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no purchase waiting, returns false so that the caller
		// handles the result itself.
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs so that the listener can start another purchase.
		mPurchaseListener = null;
		mAsyncInProgress = false;
		// Null data gives -1000, while an intent without RESPONSE_CODE counts as 0.
		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		logDebug("Purchase result code " + resultCode + ", response " + response);
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			try {
				Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
				listener.onIabPurchaseFinished(new IabResult(response, "Success"), purchase);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to parse purchase data."), null);
			}
		} else {
			// The screen closed without an error code, so this counts as a cancel: RESULT_CANCELED
			// with response 0 is reported as 1.
			if (response == BILLING_RESPONSE_RESULT_OK) {
				response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			}
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
		}
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Created on the calling thread, filled in the background and passed to the listener
		// whatever the outcome, so a failed refresh hands over an empty or partial inventory.
		final Inventory inv = new Inventory();
		new BillingTask() {
			@Override
			IabResult call() throws RemoteException, JSONException {
				// One call with a null continuation token reads only the first set of purchases
				// that the service returns.
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory.");
				}
				// A single unreadable entry throws JSONException, which turns the whole query into
				// a -1000 result.
				for (String json : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
					inv.addPurchase(new Purchase(json));
				}
				return new IabResult(response, "Inventory refresh successful.");
			}

			@Override
			void finished(IabResult result) {
				listener.onQueryInventoryFinished(result, inv);
			}
		}.start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new BillingTask() {
			@Override
			IabResult call() throws RemoteException {
				// The purchase is consumed by its token, and the service's code is passed on as it
				// is.
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				return new IabResult(response, "Consuming " + purchase.getSku());
			}

			@Override
			void finished(IabResult result) {
				listener.onConsumeFinished(purchase, result);
			}
		}.start();
	}

	/**
	 * A call to the service off the main thread, whose result reaches the listener on it.
	 */
	private abstract class BillingTask extends AsyncTask<Void, Void, IabResult> {
		/**
		 * Runs on the background thread, and doInBackground turns the exceptions listed here into
		 * -1000 results.
		 */
		abstract IabResult call() throws RemoteException, JSONException;

		abstract void finished(IabResult result);

		void start() {
			// Raised before execute, and AsyncTask requires execute itself to be called on the
			// main thread.
			mAsyncInProgress = true;
			execute();
		}

		@Override
		protected IabResult doInBackground(Void... none) {
			try {
				return call();
			} catch (RemoteException | JSONException e) {
				return new IabResult(IABHELPER_ERROR, "Billing service error: " + e);
			}
		}

		@Override
		protected void onPostExecute(IabResult result) {
			// Lowered on the main thread before the callback runs, so the callback can start
			// another operation.
			mAsyncInProgress = false;
			logDebug(result.toString());
			finished(result);
		}
	}
}
