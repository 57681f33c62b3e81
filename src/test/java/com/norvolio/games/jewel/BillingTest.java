/*
 * Robolectric tests of in-app billing: the country check, opening the chip store, and the store's
 * purchase and consume flow against a PlayBillingService instance registered for the billing bind
 * intent. setUp runs AsyncTask work inline, clears the records in Launch.Native and sets a US
 * locale, so each test starts in a billing country with nothing paid.
 */
package com.norvolio.games.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.PlayBillingService;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** IAB support by country and the chip store on Google Play's billing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.Native.class)
public class BillingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PlayBillingService billing;

	@Before
	public void setUp() {
		// With inline execution, the background part of a BillingTask runs at once on the test
		// thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Launch.Native.reset();
		// US is listed in SUPPORT_IN_APP_BILLING, and the AQ used below is not.
		Locale.setDefault(Locale.US);
		billing = new PlayBillingService(app);
	}

	@Test
	public void checkSupportIABFollowsThePhonesCountry() throws Exception {
		Launch.game();
		assertEquals(1, JewelsAndroid.checkSupportIAB());
		Locale.setDefault(new Locale("en", "AQ"));
		assertEquals(0, JewelsAndroid.checkSupportIAB());
	}

	@Test
	public void buyChipsOpensTheStoreWithTheClampedSaleOrToastsOffline() throws Exception {
		Launch.game();
		JewelsAndroid.buyChips(1.5f);
		JewelsAndroid.buyChips(0.8f);
		Launch.idle();
		// 1.5 opens the store with sale 1.0 and 0.8 opens it unchanged. The loop expects the
		// values in reverse call order because getNextStartedActivity returns the latest start
		// first.
		for (float sale : new float[] { 0.8f, 1.0f }) {
			Intent store = shadowOf(app).getNextStartedActivity();
			assertEquals(BuyChipsForIABActivity.class.getName(), store.getComponent().getClassName());
			assertEquals(sale, store.getFloatExtra("IAB_BUY_SALE", 0), 0);
		}
		// With no active network, the third call starts nothing and shows the can_not_to_server
		// toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		JewelsAndroid.buyChips(1.0f);
		Launch.idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.can_not_to_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	public void storeLaysOutSixScaledButtonsAndConsumesAnOwnedProduct() throws Exception {
		installPlay();
		// A paid purchase made before the store opens leaves one owned product for the store to
		// find when it starts.
		billing.setPaid(true);
		PendingIntent buy = billing.getBuyIntent(3, app.getPackageName(), "android.test.purchased", "inapp", "")
				.getParcelable("BUY_INTENT");
		billing.purchaseScreenResult(shadowOf(buy).getSavedIntent());
		BuyChipsForIABActivity store = store();
		// At mdpi on a 480 by 800 dp screen, each button is 220 by 240 pixels; the first sits at
		// margins 10,80 and the sixth at 250,520.
		assertPlaced(button(store, 0), 10, 80);
		assertPlaced(button(store, 5), 250, 520);
		// A touch down switches the button to its selected drawable.
		button(store, 0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.iap_btn_buy_selected_1, shadowOf(button(store, 0).getBackground()).getCreatedFromResId());
		// The owned product was consumed and granted 10, and afterwards the service's owned list
		// is empty.
		assertEquals(Arrays.asList(10), Launch.Native.paid);
		assertTrue(billing.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void paidPurchaseIsConsumedAndGrantedAndAnUnpaidOneGrantsNothing() throws Exception {
		installPlay();
		BuyChipsForIABActivity store = store();
		// A cancelled purchase screen grants nothing.
		buy(store, 2, Activity.RESULT_CANCELED);
		assertEquals(Collections.emptyList(), Launch.Native.paid);
		billing.setPaid(true);
		// Once the purchase is paid, the third product grants 80, reports it in a dialog and is
		// consumed.
		buy(store, 2, Activity.RESULT_OK);
		assertEquals(Arrays.asList(80), Launch.Native.paid);
		assertEquals("Purchase succeed! You got 80 miners.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(billing.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void withoutBillingABuyButtonOffersTheHelpPage() throws Exception {
		// No installPlay here, so no billing service is registered, and the store shows a toast
		// when it opens.
		BuyChipsForIABActivity store = store();
		assertEquals("Your device not support for google IAB!", ShadowToast.getTextOfLatestToast());
		// A buy button then opens the no-support dialog, and its negative button starts an
		// activity for the help page Uri.
		button(store, 0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_support_iab_dialog_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launch.idle();
		assertEquals(Uri.parse("http://market.android.com/support/bin/answer.py?answer=1050566&hl=en&dl=us"),
				shadowOf(app).getNextStartedActivity().getData());
	}

	/**
	 * Registers billing for the same explicit bind intent that IabHelper.startSetup builds, so the
	 * bind reaches it.
	 */
	private void installPlay() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), billing);
	}

	private BuyChipsForIABActivity store() {
		BuyChipsForIABActivity store = Robolectric.buildActivity(BuyChipsForIABActivity.class).setup().get();
		Launch.idle();
		return store;
	}

	private static View button(BuyChipsForIABActivity store, int index) {
		return ((ViewGroup) store.findViewById(R.id.buy_chip_layout)).getChildAt(index);
	}

	private static void assertPlaced(View button, int left, int top) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
		// Checks the margins and the size together, so a layout change must keep all four values.
		assertEquals(Arrays.asList(left, top, 220, 240), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
	}

	/** Presses the buy button; Play's purchase screen answers, paid or not, and hands back. */
	private void buy(BuyChipsForIABActivity store, int index, int resultCode) throws Exception {
		button(store, index).performClick();
		// The store's purchase flow records an IntentSender request, and send starts the purchase
		// screen, whose intent purchaseScreenResult answers with paid or unpaid data.
		ShadowActivity.IntentSenderRequest request = shadowOf(store).getLastIntentSenderRequest();
		request.send();
		Intent screen = shadowOf(app).getNextStartedActivity();
		// The answer goes straight to the store's onActivityResult with the request's own code.
		store.onActivityResult(request.requestCode, resultCode, billing.purchaseScreenResult(screen));
		Launch.idle();
	}
}
