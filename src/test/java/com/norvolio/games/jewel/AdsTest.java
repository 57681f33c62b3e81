/*
 * Robolectric tests of the game screen's ads: the banner inside R.id.ad_layout, its retries after
 * a failed load, hiding the ad area through setADStates, and the interstitial. Each test sets the
 * network state on the shadow ConnectivityManager before launching. connectivityChanged then
 * broadcasts the change and idles the main looper so that receivers run.
 */
package com.norvolio.games.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The banner, the ad area and the interstitial on the started game screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private final ShadowConnectivityManager network = shadowOf((ConnectivityManager)
			RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));

	@Test
	public void bannerInTheAdLayoutIsRequestedAtStartAndShownOnceLoaded() throws Exception {
		JewelsAndroid game = Launch.game();
		assertEquals(View.VISIBLE, banner(game).getVisibility());
	}

	@Test
	public void failedBannerIsRetriedAMinuteLaterWhileOnline() throws Exception {
		// CONNECTING leaves isConnected false, so the first banner load fails and the banner stays
		// GONE.
		network.setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTING));
		JewelsAndroid game = Launch.game();
		connectivityChanged();
		assertEquals(View.GONE, banner(game).getVisibility());
		network.setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTED));
		// At 59 seconds of idle time the retry has not fired yet; the extra second makes 60, when
		// the banner loads and shows.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertEquals(View.GONE, banner(game).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, banner(game).getVisibility());
	}

	@Test
	public void bannerFailedOfflineIsReloadedOnTheNextConnection() throws Exception {
		network.setActiveNetworkInfo(null);
		JewelsAndroid game = Launch.game();
		connectivityChanged();
		// Two minutes offline pass without the banner showing. Only the connectivity broadcast
		// after the network returns brings it back.
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(View.GONE, banner(game).getVisibility());
		network.setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTED));
		connectivityChanged();
		assertEquals(View.VISIBLE, banner(game).getVisibility());
	}

	@Test
	public void setADStatesHidesTheAdLayoutForZeroOnly() throws Exception {
		JewelsAndroid game = Launch.game();
		// Any value other than 0 keeps the ad area visible, and 0 sets it to GONE.
		JewelsAndroid.setADStates(1);
		Launch.idle();
		assertEquals(View.VISIBLE, game.findViewById(R.id.ad_layout).getVisibility());
		JewelsAndroid.setADStates(0);
		Launch.idle();
		assertEquals(View.GONE, game.findViewById(R.id.ad_layout).getVisibility());
	}

	@Test
	public void interstitialIsShownAndTheNextLoadedWhenItCloses() throws Exception {
		Launch.game();
		JewelsAndroid.showInterAd();
		Launch.idle();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Dismissing the dialog closes the ad, which starts loading the next one, so the second
		// dialog must be a different object that is showing.
		first.dismiss();
		Launch.idle();
		JewelsAndroid.showIntAd();
		Dialog next = ShadowDialog.getLatestDialog();
		assertNotSame(first, next);
		assertTrue(next.isShowing());
	}

	private static AdView banner(JewelsAndroid game) {
		// Expects the banner to be the first child of R.id.ad_layout.
		return (AdView) ((ViewGroup) game.findViewById(R.id.ad_layout)).getChildAt(0);
	}

	private static NetworkInfo network(NetworkInfo.DetailedState state) {
		// Wi-Fi info whose State follows the DetailedState. CONNECTING makes isConnected false,
		// which checkConState treats as offline.
		return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
				state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
	}

	private static void connectivityChanged() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Launch.idle();
	}
}
