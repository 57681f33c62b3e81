/*
 * Checks that launching the app as Android would gives the game screen, with screen-on window
 * flag, GL view and hidden ad layout, and that this screen survives a full lifecycle. It also
 * checks that a device below GLES 2.0 gets a launcher that finishes at once.
 */
package com.norvolio.games.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start, as the README runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsTheGameScreen() throws Exception {
		// launcher() does not idle the looper, so the asserts below see the screen before any
		// posted ad answer has run.
		ActivityController<? extends Activity> controller = Launch.launcher(0x20000);
		Activity game = controller.get();
		assertTrue(game instanceof JewelsAndroid);
		assertFalse(game.isFinishing());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(game.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		ViewGroup adLayout = (ViewGroup) game.findViewById(R.id.ad_layout);
		assertEquals(View.GONE, adLayout.getVisibility());
		// The ad layout holds exactly one child once created, even while it is still hidden.
		assertEquals(1, adLayout.getChildCount());
		// Pausing and resuming a second time before stop and destroy checks that this order of
		// calls throws nothing.
		controller.pause().resume().pause().stop().destroy();
	}

	@Test
	public void finishesWithoutGles2() throws Exception {
		// 0x10001 encodes GLES 1.1, below 2.0, so the launcher finishes in onCreate and launcher()
		// hands it back unstarted.
		assertTrue(Launch.launcher(0x10001).get().isFinishing());
	}
}
