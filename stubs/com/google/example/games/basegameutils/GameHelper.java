/*
 * Stand-in for Google Play Games services (a sign-in and leaderboard service that is not part of
 * this project and can't be reached here): sign-in succeeds at once with a local player, a
 * submitted score is kept in memory as its leaderboard's best, and a leaderboard screen's intent
 * names its leaderboard.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GameHelper {

	public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
	public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private final Map<String, Long> mBestScores = new HashMap<String, Long>();
	private GameHelperListener mListener;
	private boolean mDebugLog;
	private boolean mSignedIn;

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
	}

	public boolean isSignedIn() {
		return mSignedIn;
	}

	public void beginUserInitiatedSignIn() {
		mSignedIn = true;
		if (mDebugLog) {
			Log.d("GameHelper", "signed in as the local player of " + mActivity.getPackageName());
		}
		mListener.onSignInSucceeded();
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = mBestScores.get(leaderboardId);
		// A higher score always wins here, where a Play Games leaderboard can also be set so that
		// lower scores rank better.
		if (best == null || score > best) {
			mBestScores.put(leaderboardId, score);
		}
	}

	public long getBestScore(String leaderboardId) {
		Long best = mBestScores.get(leaderboardId);
		return best == null ? 0 : best;
	}

	public Intent getLeaderboardIntent(String leaderboardId) {
		return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
}
