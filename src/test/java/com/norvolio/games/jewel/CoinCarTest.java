/*
 * Robolectric tests of the order features backed by the game server through GameService: opening
 * the coin car, counting goods, redeeming orders with checkAndUseItems, the WAP store outside
 * billing countries, and the coin car's list, refresh and claim button. Server answers come either
 * from a GameService instance where the tests add orders or, with BrokenServer as a shadow, from
 * fixed strings. AsyncTasks run inline, and the tests read paid amounts and goods counts from
 * Launch.Native.
 */
package com.norvolio.games.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvolio.wapplugin.http.GameService;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Orders on the game server: the coin car, the WAP store, the goods count and redemption. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Launch.Native.class)
public class CoinCarTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String deviceId;
	private GameService server;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Launch.Native.reset();
		// Each test uses a new device id, both as the phone's id and for its GameService instance.
		deviceId = "device-" + System.nanoTime();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		server = GameService.getInstance(65, deviceId, false, false);
	}

	@Test
	public void startCoinCarActAndOpenCoinCarActOpenTheCoinCar() throws Exception {
		Launch.game();
		JewelsAndroid.startCoinCarAct();
		JewelsAndroid.openCoinCarAct();
		Launch.idle();
		// Both calls start the coin car activity, and the loop checks both starts.
		for (int i = 0; i < 2; i++) {
			assertEquals(CoinCarAcitivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void getGoodsItemNumberReportsTheGoodsOfAllOrders() throws Exception {
		server.addOrder("A", "Pack", "", 10, 20);
		// Order A has two goods and B has three, so the reported number is 5.
		server.addOrder("B", "Pack", "", 1, 2, 3);
		Launch.game();
		JewelsAndroid.getGoodsItemNumber();
		Launch.idle();
		assertEquals(Arrays.asList(5), Launch.Native.goodsNumbers);
	}

	@Test
	public void checkAndUseItemsRedeemsTheFirstOrderAndNeedsADeviceId() throws Exception {
		server.addOrder("A", "Pack", "", 100, 50);
		Launch.game();
		// Without a device id, redemption cannot reach the server and only shows the toast.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		JewelsAndroid.checkAndUseItems();
		Launch.idle();
		assertEquals(app.getString(R.string.can_not_to_server), ShadowToast.getTextOfLatestToast());
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		JewelsAndroid.checkAndUseItems();
		Launch.idle();
		// The two goods of order A are paid as one amount, 100 + 50 = 150, and the order is
		// deleted from the server.
		assertEquals(Arrays.asList(150), Launch.Native.paid);
		assertEquals(app.getString(R.string.gold_added), ShadowToast.getTextOfLatestToast());
		assertEquals("[]", server.getOrderInfo());
	}

	@Test
	@Config(shadows = BrokenServer.class)
	public void checkAndUseItemsRunsAgainAfterTheServerFails() throws Exception {
		// A null order answer must still end with isCheckGoodsProcessing false, so that a later
		// call can run.
		BrokenServer.orders = null;
		Launch.game();
		JewelsAndroid.checkAndUseItems();
		Launch.idle();
		assertFalse(JewelsAndroid.isCheckGoodsProcessing);
		BrokenServer.orders = "[{\"order\":\"A\",\"goodsList\":[{\"amount\":100}]}]";
		// A delete answered with an HTML error page or with nothing leaves the progress dialog
		// closed and grants nothing.
		for (String deleteAnswer : new String[] {"<html>Bad Gateway</html>", null}) {
			BrokenServer.deleteAnswer = deleteAnswer;
			JewelsAndroid.checkAndUseItems();
			Launch.idle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertTrue(Launch.Native.paid.isEmpty());
	}

	@Test
	public void buyChipsOutsideTheBillingCountriesRunsTheWapStoreUnpaid() throws Exception {
		// AQ is not in SUPPORT_IN_APP_BILLING, so buyChips takes the WAP store: its progress
		// dialog closes, no store activity starts and no order is created.
		Locale.setDefault(new Locale("en", "AQ"));
		Launch.game();
		JewelsAndroid.buyChips(0.8f);
		Launch.idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("[]", server.getOrderInfo());
	}

	@Test
	public void coinCarListsTheOrdersWithTheSaleGift() throws Exception {
		server.addOrder("A", "Pack", "100 coins for you", 100);
		server.addOrder("B", "Pack", "", 100);
		CoinCarAcitivity car = car(0.8f);
		assertEquals(2, list(car).getCount());
		assertEquals("100 coins for you", text(car, 0));
		// At sale 0.8 an order of 100 coins gets a gift of 20, which is 100 minus 0.8 times 100.
		// An order with its own description shows that text in place of the name and gift.
		assertEquals("Pack(Add 20 coins as gift)", text(car, 1));
		// The coin car also reports the order count, 2, and hides carText while orders are listed.
		assertEquals(Arrays.asList(2), Launch.Native.goodsNumbers);
		assertEquals(View.GONE, car.findViewById(R.id.carText).getVisibility());
	}

	@Test
	public void coinCarShowsItsMessageWithNoOrdersOrOffline() throws Exception {
		assertEquals(View.VISIBLE, car(1f).findViewById(R.id.carText).getVisibility());
		server.addOrder("A", "Pack", "", 100);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// carText stays visible both when the server has no orders and when the phone is offline;
		// offline, the toast is shown as well.
		assertEquals(View.VISIBLE, car(1f).findViewById(R.id.carText).getVisibility());
		assertEquals(app.getString(R.string.can_not_to_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshFetchesTheOrdersAgain() throws Exception {
		CoinCarAcitivity car = car(1f);
		server.addOrder("A", "Pack", "", 100);
		car.findViewById(R.id.car_refrush).performClick();
		Launch.idle();
		assertEquals(1, list(car).getCount());
		// After a refresh that finds orders, carText is INVISIBLE, not GONE as after the first
		// load.
		assertEquals(View.INVISIBLE, car.findViewById(R.id.carText).getVisibility());
	}

	@Test
	public void getButtonClaimsTheOrderWithItsGift() throws Exception {
		server.addOrder("A", "Pack", "", 100);
		server.addOrder("B", "Pack", "", 50);
		CoinCarAcitivity car = car(0.8f);
		item(car, 0).findViewById(R.id.car_item_btn_get).performClick();
		Launch.idle();
		// Claiming A at sale 0.8 pays 100 plus the gift of 20, the goods count drops from 2 to 1,
		// and only B remains on the server and in the list.
		assertEquals(Arrays.asList(120), Launch.Native.paid);
		assertEquals(app.getString(R.string.gold_added), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(2, 1), Launch.Native.goodsNumbers);
		assertEquals(1, list(car).getCount());
		assertTrue(server.getOrderInfo().contains("\"order\":\"B\""));
		assertFalse(server.getOrderInfo().contains("\"order\":\"A\""));
	}

	@Test
	@Config(shadows = BrokenServer.class)
	public void getButtonReportsAFailedDelete() throws Exception {
		BrokenServer.orders = "[{\"order\":\"A\",\"goodsList\":[{\"amount\":100}]},{\"order\":\"B\",\"goodsList\":[{\"amount\":50}]}]";
		CoinCarAcitivity car = car(1f);
		for (String deleteAnswer : new String[] {"<html>Bad Gateway</html>", null}) {
			BrokenServer.deleteAnswer = deleteAnswer;
			item(car, 0).findViewById(R.id.car_item_btn_get).performClick();
			Launch.idle();
			// Each failed delete closes the dialog, shows the can_not_to_server toast and grants
			// nothing. Both rows still leave the list, so it ends empty.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(app.getString(R.string.can_not_to_server), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(0, list(car).getCount());
		assertTrue(Launch.Native.paid.isEmpty());
	}

	/** The game server behind a broken network or proxy: each request gets the answer set here. */
	@Implements(GameService.class)
	public static class BrokenServer {
		/**
		 * Returned by every getOrderInfo call, and null means the server sent no answer.
		 */
		static String orders;
		/**
		 * Returned by every deleteOrder call; both tests set only failing answers here.
		 */
		static String deleteAnswer;

		@Implementation
		protected String getOrderInfo() {
			return orders;
		}

		@Implementation
		protected String deleteOrder(String orderCode) {
			return deleteAnswer;
		}
	}

	private CoinCarAcitivity car(float sale) {
		// Opens the coin car with the given sale in IAB_BUY_SALE and idles so that its first fetch
		// completes.
		Intent intent = new Intent(app, CoinCarAcitivity.class).putExtra("IAB_BUY_SALE", sale);
		CoinCarAcitivity car = Robolectric.buildActivity(CoinCarAcitivity.class, intent).setup().get();
		Launch.idle();
		return car;
	}

	private static ListView list(CoinCarAcitivity car) {
		return (ListView) car.findViewById(R.id.carList);
	}

	private static View item(CoinCarAcitivity car, int position) {
		// Builds a fresh row view from the adapter, so it reflects the adapter's current data.
		return list(car).getAdapter().getView(position, null, list(car));
	}

	private static String text(CoinCarAcitivity car, int position) {
		return ((TextView) item(car, position).findViewById(R.id.car_item_desc)).getText().toString();
	}
}
