/*
 * Base activity that holds the Play Games helper, submits scores and opens the leaderboard for a
 * game mode. onCreate calls the subclass's initGoogleServices. mHelper stays null until
 * getGameHelper creates it, and sign-in, score submission and leaderboard display all use it
 * directly, so a subclass must call getGameHelper before any of them. The two sign-in callbacks
 * are empty.
 */
package com.norvolio.games.jewel;

import android.app.Activity;
import android.os.Bundle;

import com.google.example.games.basegameutils.GameHelper;

/**
 * Holds the Play Games helper and is its sign-in listener. initGoogleServices runs when the
 * activity is created.
 */
public abstract class BaseGameActivity extends Activity implements GameHelper.GameHelperListener {

	private static final int RC_LEADERBOARD = 5001;

	protected GameHelper mHelper;
	protected String mPackageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initGoogleServices();
	}

	public abstract void initGoogleServices();

	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(this);
		}
		return mHelper;
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void setPackageName(String packageName) {
		mPackageName = packageName;
	}

	/**
	 * Submits only while signed in, to the leaderboard of that game mode.
	 */
	public void submitScoreToGoogleLeaderBoard(int score, int mode) {
		if (mHelper.isSignedIn()) {
			// mode is an index into LEADERBOARD_IDS, and with its two entries only 0 and 1 are
			// valid.
			mHelper.submitScore(Consts.LEADERBOARD_IDS[mode], score);
		}
	}

	/**
	 * Signs in first when signed out, then shows the leaderboard of that game mode.
	 */
	public void showGoogleLeaderboards(int mode) {
		if (!mHelper.isSignedIn()) {
			beginUserInitiatedSignIn();
		}
		// Checked again right after sign-in starts, so the leaderboard opens in this call only if
		// the helper already reports a signed-in user.
		if (mHelper.isSignedIn()) {
			startActivityForResult(mHelper.getLeaderboardIntent(Consts.LEADERBOARD_IDS[mode]), RC_LEADERBOARD);
		}
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onSignInFailed() {
	}
}
