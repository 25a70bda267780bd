/*
 * Drives Google Play Games through AppMainUI with NativeHelper codes 10, 11 and 12. Device
 * accounts are added to the shadowed AccountManager, and token tasks run on the test thread.
 * Checks cover login scripts carrying a fetched token, the signed-in state, Games log lines for
 * achievements and scores, the screens started for result and the alert messages for failed or
 * unavailable actions.
 */
package com.pridetra;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.pridetra.ext.GooglePlayGameServices;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import rocks.sggames.ironstorm.google.R;

/** Google Play games sign-in, sign-out, screens, scores and connection-failure resolution. */
public class GoogleTest extends AppTest {
    /**
     * The same scope is passed to GoogleAuthUtil.getToken here, so the expected script holds the
     * token the app fetches for that account.
     */
    static final String SCOPE = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    @Before
    public void tokenTaskOnTheTestThread() {
        // Async tasks run synchronously on the calling thread, so a token fetch and its script
        // call finish before invoke returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void account(String name) {
        // Needs app, so it is called after start(); accounts have type "com.google".
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    String loginScript(String name) throws Exception {
        // Expected script: account name first, then the token.
        return "JoyE.SDKManager.Googleplay.onLoginResult(\"" + name + "\", \""
                + GoogleAuthUtil.getToken(app, name, SCOPE) + "\");";
    }

    String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signInWithTheDeviceAccountReachesScriptThenSignOut() throws Exception {
        start();
        account("ann@example.com");
        // With a device account, code 10 signs in directly, with no chooser screen.
        invoke(10);
        assertTrue(GooglePlayGameServices.isSignedIn());
        assertEquals(asList(loginScript("ann@example.com")), scripts());
        // Calling code 10 while already signed in sends a second login script.
        invoke(10); // signed in already: a new token for the same account
        // A consent result of RESULT_OK fetches another token and adds a third script.
        app.onActivityResult(GooglePlayGameServices.REQUEST_CODE_TOKEN_AUTH, RESULT_OK, null);
        idle();
        assertEquals(3, scripts().size());
        app.onActivityResult(GooglePlayGameServices.REQUEST_CODE_TOKEN_AUTH, RESULT_CANCELED, null);
        idle(); // a cancelled consent screen: no token fetched, no screen again
        assertEquals(3, scripts().size());
        invoke(11);
        assertFalse(GooglePlayGameServices.isSignedIn());
        // Sign-out is logged with the account that was signed in.
        assertEquals("signOut ann@example.com", last(Games.TAG));
    }

    @Test
    public void hardSignOutSignsInAgainAfterHalfASecond() throws Exception {
        start();
        account("ann@example.com");
        invoke(10);
        // Code 12 signs out at once.
        invoke(12);
        assertFalse(GooglePlayGameServices.isSignedIn());
        // After 500 ms on the main looper clock it signs in again, which adds a second login
        // script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(GooglePlayGameServices.isSignedIn());
        assertEquals(2, scripts().size());
    }

    @Test
    public void withoutAccountTheChooserResolvesThenSignsIn() throws Exception {
        start();
        // Without a device account, code 10 starts the account chooser for result under
        // RC_SIGN_IN.
        invoke(10);
        ShadowActivity.IntentForResult chooser = started();
        assertEquals(GooglePlayGameServices.RC_SIGN_IN, chooser.requestCode);
        account("bob@example.com");
        answer(chooser, RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "bob@example.com"));
        assertEquals(asList(loginScript("bob@example.com")), scripts());
    }

    @Test
    public void failedResolutionShowsItsError() {
        start();
        invoke(10);
        // The cancelled chooser shows signin_other_error.
        answer(started(), RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.signin_other_error), dialogMessage());
        // No account is ever added in this test, so each code 10 starts the chooser again. Result
        // 10002 shows sign_in_failed and 10004 shows app_misconfigured.
        invoke(10);
        answer(started(), 10002, null);
        assertEquals(app.getString(R.string.sign_in_failed), dialogMessage());
        invoke(10);
        answer(started(), 10004, null);
        assertEquals(app.getString(R.string.app_misconfigured), dialogMessage());
        assertFalse(GooglePlayGameServices.isSignedIn());
        assertTrue(scripts().isEmpty());
    }

    @Test
    public void gamesScreensAndScoresNeedSignIn() {
        start();
        // Before sign-in, showing achievements or submitting a score only opens a "not available"
        // alert.
        GooglePlayGameServices.onShowAchievementsRequested();
        assertEquals(app.getString(R.string.achievements_not_available), dialogMessage());
        GooglePlayGameServices.submitScore("board", 5);
        assertEquals(app.getString(R.string.leaderboards_not_available), dialogMessage());
        // Neither action started a screen, and the score of 5 left no Games log line.
        assertNull(started());
        account("ann@example.com");
        invoke(10);
        GooglePlayGameServices.onShowAchievementsRequested();
        ShadowActivity.IntentForResult screen = started();
        // Both games screens are started for result under RC_UNUSED.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(GooglePlayGameServices.RC_UNUSED, screen.requestCode);
        GooglePlayGameServices.onShowLeaderboardsRequested();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", started().intent.getAction());
        GooglePlayGameServices.unlockAchievement("a1");
        GooglePlayGameServices.incrementAchievement("a2");
        // With no amount given, incrementAchievement adds 1; here the amount is 5.
        GooglePlayGameServices.incrementAchievement("a3", 5);
        GooglePlayGameServices.submitScore("board", 1200);
        // Each Games call is logged with the signed-in account, in call order.
        assertEquals(asList("unlock a1 for ann@example.com", "increment a2 by 1 for ann@example.com",
                "increment a3 by 5 for ann@example.com", "submitScore 1200 to board for ann@example.com"), logs(Games.TAG));
    }

    @Test
    public void errorMessages() {
        // getErrorMessage turns ConnectionResult codes into user text.
        assertEquals("The connection was canceled.", GooglePlayGameServices.getErrorMessage(ConnectionResult.CANCELED));
        assertEquals("The client attempted to connect to the service but the user is not signed in.",
                GooglePlayGameServices.getErrorMessage(ConnectionResult.SIGN_IN_REQUIRED));
        // Plain numbers also map to text, as shown for 18 and 12.
        assertEquals("Google Play service is currently being updated on this device.", GooglePlayGameServices.getErrorMessage(18));
        assertEquals("Sign in with Google is not available!", GooglePlayGameServices.getErrorMessage(12));
    }
}
