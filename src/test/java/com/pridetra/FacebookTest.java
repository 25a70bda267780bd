/*
 * Drives Facebook sign-in on a started AppMainUI through NativeHelper codes. The test answers the
 * login screen as the user would, then checks the script bridge log, toasts and FacebookSdkImpl's
 * state. Only a successful answer with a token and user id reaches the script and leaves the app
 * signed in; cancels, empty results and an expired token show a toast or leave it signed out.
 */
package com.pridetra;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.pridetra.ext.FacebookSdkImpl;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Facebook sign-in through initSDK (9), sign-in (15), sign-out (13) and hard sign-out (14). */
public class FacebookTest extends AppTest {
    /**
     * Builds the result a login screen returns: the token and user id as LoginManager extras.
     */
    static Intent login(String token, String userId) {
        return new Intent().putExtra(LoginManager.EXTRA_TOKEN, token).putExtra(LoginManager.EXTRA_USER_ID, userId);
    }

    @Test
    public void signInAnsweredOkReachesScriptThenSignOut() {
        start();
        // Every test runs initSDK before sign-in, in the same order the script uses.
        invoke(9);
        invoke(15);
        ShadowActivity.IntentForResult screen = started();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        // Permissions are asked for in this exact order.
        assertEquals(asList("public_profile", "user_friends", "email"),
                screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        answer(screen, RESULT_OK, login("tok9", "u7"));
        // The script gets exactly one call, with the user id first and the token second.
        assertEquals(asList("JoyE.SDKManager.Facebook.LoginResult(\"u7\", \"tok9\");"), scripts());
        assertEquals(1, FacebookSdkImpl.isSignedIn());
        assertEquals("tok9", FacebookSdkImpl.getAccessToken());
        assertEquals("u7", FacebookSdkImpl.getUserID());
        invoke(13);
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        // After sign-out, the token and user id read back as empty strings, not null.
        assertEquals("", FacebookSdkImpl.getAccessToken());
        assertEquals("", FacebookSdkImpl.getUserID());
    }

    @Test
    public void hardSignOutOpensLoginAgainAfterHalfASecond() {
        start();
        invoke(9);
        invoke(15);
        answer(started(), RESULT_OK, login("tok9", "u7"));
        invoke(14);
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        // Hard sign-out does not open login at once; the screen appears only after the clock moves
        // 500 ms.
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(LoginManager.REQUEST_CODE, started().requestCode);
    }

    @Test
    public void cancelErrorAndExpiredTokenReachNoScript() {
        start();
        invoke(9);
        invoke(15);
        answer(started(), RESULT_CANCELED, null);
        assertEquals("The connection was canceled.", ShadowToast.getTextOfLatestToast());
        invoke(15);
        answer(started(), RESULT_OK, null);
        // RESULT_OK with no data is treated as a failure, and the toast shows the raw result code,
        // -1.
        assertEquals("Login failed, result -1", ShadowToast.getTextOfLatestToast());
        invoke(15);
        // With EXTRA_EXPIRES set to 1000 the token is refused and the app stays signed out, and
        // none of the three answers produced a script call.
        answer(started(), RESULT_OK, login("old", "u7").putExtra(LoginManager.EXTRA_EXPIRES, 1000L));
        assertEquals(0, FacebookSdkImpl.isSignedIn());
        assertEquals("", FacebookSdkImpl.getAccessToken());
        assertTrue(scripts().isEmpty());
    }
}
