// Stand-in for Google Play games: the achievements and leaderboards screens are Intents with the
// games actions; sign-out, unlocks, increments and scores are logged under TAG with the account.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String TAG = "Games";
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    /**
     * signOut, unlock, increment and submitScore only write to Logcat; Play Games sends them to
     * the games service.
     */
    public static void signOut(GoogleApiClient client) {
        Log.i(TAG, "signOut " + client.getAccountName());
    }

    public static final class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "unlock " + id + " for " + client.getAccountName());
        }

        public void increment(GoogleApiClient client, String id, int numSteps) {
            Log.i(TAG, "increment " + id + " by " + numSteps + " for " + client.getAccountName());
        }
    }

    public static final class LeaderboardsApi {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + score + " to " + leaderboardId + " for " + client.getAccountName());
        }
    }
}
