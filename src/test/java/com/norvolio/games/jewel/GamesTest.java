/*
 * Checks the Play Games entry points that the native game calls statically on JewelsAndroid:
 * sign-in, per-mode score submission and opening the leaderboard. Each test starts from a
 * signed-in screen given by Launch.game() and reads the outcome from the activity's GameHelper. In
 * these tests, that helper keeps sign-in state and best scores in memory.
 */
package com.norvolio.games.jewel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.example.games.basegameutils.GameHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play Games through the static calls on the started game screen. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	private JewelsAndroid game;

	@Before
	public void setUp() throws Exception {
		game = Launch.game();
	}

	@Test
	public void startAndGameServicesSignInEndSignedIn() {
		assertTrue(game.getGameHelper().isSignedIn());
		// Signing out first is what lets the next assert show that gameServicesSignIn itself
		// signed in again.
		signOut();
		JewelsAndroid.gameServicesSignIn();
		// Runs whatever the static call posted to the main looper before the helper is read.
		Launch.idle();
		assertTrue(game.mHelper.isSignedIn());
	}

	@Test
	public void submitScoreKeepsTheModesBest() {
		JewelsAndroid.submitScore(500, 1, "", "");
		JewelsAndroid.submitScore(300, 1, "", "");
		Launch.idle();
		// Mode 1 gets 500 and then 300, and the lower second score leaves 500 as best. Mode 0's
		// board was never submitted to, so it reads 0.
		assertEquals(500, game.mHelper.getBestScore(Consts.LEADERBOARD_IDS[1]));
		assertEquals(0, game.mHelper.getBestScore(Consts.LEADERBOARD_IDS[0]));
	}

	@Test
	public void openScoreboardSignsInThenShowsModeZerosLeaderboard() {
		signOut();
		JewelsAndroid.openScoreboardAct("", "");
		Launch.idle();
		assertTrue(game.mHelper.isSignedIn());
		// The leaderboard screen is started for a result, so it is read from the
		// started-for-result queue, not the plain one.
		Intent board = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(GameHelper.ACTION_VIEW_LEADERBOARD, board.getAction());
		assertEquals(Consts.LEADERBOARD_IDS[0], board.getStringExtra(GameHelper.EXTRA_LEADERBOARD_ID));
	}

	private void signOut() {
		// A fresh helper replaces the signed-in one. setup must follow, since the stub's
		// beginUserInitiatedSignIn calls the listener that setup stores.
		game.mHelper = new GameHelper(game);
		game.mHelper.setup(game);
		assertFalse(game.mHelper.isSignedIn());
	}
}
