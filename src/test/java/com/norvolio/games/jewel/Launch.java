/*
 * Gives the tests a running JewelsAndroid. launcher() fakes the device's OpenGL ES version,
 * resolves the manifest's launcher activity and drives it through its lifecycle. game() does this
 * for GLES 2.0 and then runs the main looper once. idle() runs whatever is queued on the main
 * looper; tests call it after each static call that posts work. Native, when installed as
 * JewelsAndroid's shadow, replaces two native methods and keeps their arguments in static lists
 * until reset().
 */
package com.norvolio.games.jewel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app as Android would, and records what it reports to the native game. */
public final class Launch {

	/**
	 * The launcher activity from the manifest, built through create, start and resume; one that
	 * finishes in onCreate is not started, as on Android.
	 */
	public static ActivityController<? extends Activity> launcher(int glEsVersion) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		// The device configuration must be set before create, because an activity that checks the
		// GLES version there would otherwise read the default.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
		// The launch intent comes from the manifest, so a change of launcher activity is tested as
		// Android would start it.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).create();
		return controller.get().isFinishing() ? controller : controller.start().resume().visible();
	}

	/** The game screen on a device with GLES 2.0, its first ad requests answered. */
	public static JewelsAndroid game() throws Exception {
		// 0x20000 is reqGlEsVersion's encoding of 2.0: major version in the upper 16 bits, minor
		// in the lower.
		JewelsAndroid game = (JewelsAndroid) launcher(0x20000).get();
		// The ad stubs answer their requests through the main looper, so this idle is what
		// delivers the first ad answers.
		idle();
		return game;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Implements(JewelsAndroid.class)
	public static class Native extends ShadowActivity {
		/**
		 * These lists are static and outlive a single test, so any test that reads them should
		 * call reset() first.
		 */
		public static final List<Integer> paid = new ArrayList<Integer>();
		public static final List<Integer> goodsNumbers = new ArrayList<Integer>();

		public static void reset() {
			paid.clear();
			goodsNumbers.clear();
		}

		@Implementation
		protected static void nativePaySuccess(int amount) {
			paid.add(amount);
		}

		@Implementation
		protected static void nativeWapGoodsItemNumber(int number) {
			goodsNumbers.add(number);
		}
	}
}
