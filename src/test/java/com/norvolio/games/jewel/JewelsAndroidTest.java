/*
 * Tests the static helpers that JewelsAndroid exposes to the native game: opening a web page, the
 * contact e-mail, the version, the list of installed sister apps and the connection check. Each
 * test runs against a screen from Launch.game(). Activities it starts are popped in start order
 * from the application's shadow.
 */
package com.norvolio.games.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

/** The native game's static calls on the started game screen. */
@RunWith(RobolectricTestRunner.class)
public class JewelsAndroidTest {

	private JewelsAndroid game;
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		game = Launch.game();
		// getNextStartedActivity pops the oldest started activity not yet read, or gives null when
		// none is left, which the empty-URL test relies on.
		app = shadowOf(game.getApplication());
	}

	@Test
	public void openURLViewsThePageAndIgnoresAnEmptyURL() {
		JewelsAndroid.openURL("");
		Launch.idle();
		// An empty URL must start nothing, so the queue is still empty even after the looper has
		// run.
		assertNull(app.getNextStartedActivity());
		JewelsAndroid.openURL("http://www.example.com/jewels");
		Launch.idle();
		Intent view = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://www.example.com/jewels"), view.getData());
	}

	@Test
	public void contactUsOpensAnEmailChooserWithTheVersion() {
		JewelsAndroid.contactUs();
		Launch.idle();
		Intent chooser = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real e-mail intent in its EXTRA_INTENT, so the send action and
		// subject are read from that inner intent.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The subject ends in the same "1.3" that getVersion gives, so a changed versionName
		// breaks both tests.
		assertEquals("AE Jewels V1.3", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void getVersionIsTheManifestVersionName() {
		assertEquals("1.3", JewelsAndroid.getVersion());
	}

	@Test
	public void installedAppListHasOnlyNonSystemSisterApps() {
		// Three packages are installed: a sister app with no flags, a sister app flagged as system
		// and another maker's app. Only the first may appear, its name followed by '#'.
		install("com.norvolio.games.poker", 0);
		install("com.norvolio.system", ApplicationInfo.FLAG_SYSTEM);
		install("com.other.games", 0);
		String list = JewelsAndroid.getInstalledAppList();
		// The list itself is the failure message, so a failing run shows what was listed.
		assertTrue(list, list.contains("com.norvolio.games.poker#"));
		assertFalse(list, list.contains("com.norvolio.system"));
		assertFalse(list, list.contains("com.other"));
	}

	@Test
	public void checkConIsOneOnlineAndZeroOffline() {
		// Robolectric starts with a connected network, hence 1. Clearing the active network leaves
		// none, hence 0.
		assertEquals(1, JewelsAndroid.checkCon());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, JewelsAndroid.checkCon());
	}

	/**
	 * Installs through the package manager's shadow, putting the flags on ApplicationInfo, where a
	 * system app is told apart.
	 */
	private void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		shadowOf(game.getPackageManager()).installPackage(info);
	}
}
