/*
 * Drives AppMainUI's invoke codes and checks their effects through the started intents, the
 * dialogs, the process and exit state, and the lines each SDK logs under its tag. Most tests call
 * start() first and then invoke(code, args...). Code 9 sets up the SDKs, and the purchase event,
 * the widget screenshot and the deferred link below all depend on it having run.
 */
package com.pridetra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.servertransaction.ActivityLifecycleItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.android.inapp.GooglePurchase;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.liveops.IgawLiveOps;
import com.naver.glink.android.sdk.Glink;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.NativeHelper;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import rocks.sggames.ironstorm.google.R;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** InvokeHandler codes (head image in ResultTest, sign-in in GoogleTest/FacebookTest), the widget screenshot and the deferred link. */
public class InvokeTest extends AppTest {
    @Test
    public void restartRelaunchesInANewTask() {
        start();
        // Code 1 restarts: it launches AppMainUI again with the old task cleared in a new task,
        // then kills this process, so none of the old state survives.
        invoke(1);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppMainUI.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        // A second activity, paused and stopped, stands for a screen left behind the game, so the
        // test can check that exit finishes it as well as the foreground one.
        Activity behind = Robolectric.buildActivity(Activity.class).setup().pause().stop().get();
        // Robolectric does not mark the platform's record of a stopped activity; mark it as a device does
        ActivityThread.currentActivityThread().getActivityClient(behind.getActivityToken()).setState(ActivityLifecycleItem.ON_STOP);
        start();
        // Code 2 ends the process with status 0 after finishing both activities, the stopped one
        // included.
        assertEquals(0, exitStatus(() -> invoke(2)));
        assertTrue(app.isFinishing());
        assertTrue(behind.isFinishing());
    }

    @Test
    public void logoutConfirmCancelRestartsSessionOkExits() {
        start();
        // Code 3 asks before logging out, and it ends the Igaw session as soon as the dialog
        // shows, before any answer.
        invoke(3);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.logout_confirm_message), shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals("endSession", last(IgawCommon.TAG));
        // Cancel keeps the player in the game and starts the Igaw session again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("startSession", last(IgawCommon.TAG));
        invoke(3);
        final AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A second logout prompt answered with OK exits with status 0 and finishes the screen.
        assertEquals(0, exitStatus(() -> {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }));
        assertTrue(app.isFinishing());
    }

    @Test
    public void initSdkStartsServicesAndSetsUserOnlyWithSavedIdAndChannel() {
        start();
        // With no saved machine code, code 9 starts Igaw with the package name and initializes
        // LiveOps, but it sets no user and leaves the liveops log empty.
        invoke(9);
        assertNotNull(FacebookSdkImpl.mHelper);
        assertNotNull(AppMainUI.logger);
        assertEquals("YOUR_FACEBOOK_APP_ID", FacebookSdk.getApplicationId());
        assertEquals("startApplication rocks.sggames.ironstorm.google", last(IgawCommon.TAG));
        assertEquals("initialize", last(IgawLiveOps.TAG));
        assertTrue(logs("liveops").isEmpty());
        // With a saved code, the user id is that code followed by the channel name, so m42 plus
        // GooglePlay gives m42GooglePlay; LiveOps then logs whether the popup resource arrived.
        NativeHelper.setValue("ww3.saved.machinecode", "m42");
        invoke(9);
        assertTrue(logs(IgawCommon.TAG).contains("setUserId m42GooglePlay"));
        assertEquals(asList("isReceivePopupResource? :: false"), logs("liveops"));
    }

    @Test
    public void analyticsCommunityAndNoticeCalls() {
        start();
        // Code 100 maps an event name and value to Adbrix: firstTimeExperience passes through,
        // switchScene becomes retention and levelup sets COHORT_1. An unknown name, and levelup
        // without a value, log nothing, so five calls give three lines.
        invoke(100, "firstTimeExperience", "tutorial");
        invoke(100, "switchScene", "battle");
        invoke(100, "levelup", "7");
        invoke(100, "other", "x");
        invoke(100, "levelup");
        assertEquals(asList("firstTimeExperience tutorial", "retention battle", "setCustomCohort COHORT_1=7"),
                logs(IgawAdbrix.TAG));
        // Code 20 hands the session id and player name to the community widget; code 21 opens its
        // home.
        invoke(20, "sid-1", "Hero");
        invoke(21);
        assertEquals(asList("setGameUserId sid-1 Hero", "startHome"), logs(Glink.TAG));
        // Code 101 asks LiveOps for the notice popup, which has no resource in this run.
        invoke(101);
        assertEquals("showPopUp noticepopup: no popup resource", last(IgawLiveOps.TAG));
    }

    @Test
    public void billingAnswersUnpaidAndConsumeLogsThePurchase() {
        start();
        // A consume still reaches billing before code 9, but with no logger it sends no purchase
        // event.
        invoke(18, "tok0", "1", "USD"); // before initSDK there is no logger
        invoke(9);
        invoke(16);
        invoke(17, "gem100", "u1");
        // Code 17 buys a product for a user; called with no arguments it is refused, and billing
        // logs nothing for it.
        invoke(17); // no arguments: refused
        // Only tok1 yields a purchase event: tok0 came before the logger, and NOPE, not being a
        // currency code, is left out, so the count is one.
        invoke(18, "tok1", "0.99", "USD");
        invoke(18, "tok2", "1", "NOPE");
        assertEquals(asList("initIAB", "doConsume tok0: nothing consumed", "queryInventory: nothing owned",
                "doPurchase gem100 for u1: not bought", "doConsume tok1: nothing consumed",
                "doConsume tok2: nothing consumed"), logs(GooglePurchase.TAG));
        assertEquals(1, logs(AppEventsLogger.TAG).stream().filter(m -> m.startsWith("purchase")).count());
        assertEquals("purchase 0.99 USD in rocks.sggames.ironstorm.google", last(AppEventsLogger.TAG));
    }

    @Test
    public void widgetScreenshotSavesPngAndHandsItOn() throws Exception {
        start();
        invoke(9);
        // The widget's screenshot button makes the app write a screenshot and pass its path back;
        // the path is the log text after the fixed prefix.
        Glink.clickScreenshotButton();
        String msg = last(Glink.TAG);
        assertTrue(msg, msg.startsWith("startImageWrite menu 0 image "));
        File png = new File(msg.substring("startImageWrite menu 0 image ".length()));
        assertEquals(new File(app.getFilesDir(), "snap"), png.getParentFile());
        // A PNG file begins with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3
        // confirm the format.
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void deferredLinkIsOpenedAndReferredOnce() {
        start();
        // A deferred app link present when the SDKs start is opened as a browsable VIEW intent and
        // sent to Igaw as the referral URL.
        AppLinkData.setDeferredLink("game://event/7");
        invoke(9);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("game://event/7"), view.getData());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(logs(IgawCommon.TAG).contains("setReferralUrl game://event/7"));
        // A second code 9 starts nothing, so the link is used only once.
        invoke(9);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
