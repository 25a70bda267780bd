/*
 * Covers what happens when AppMainUI starts and ends: the crash handler installed at start, the
 * system info JSON built on each launch, the install referrer broadcast stored for the next
 * launch, and how the Igaw and Facebook sessions and the billing helper follow the activity
 * lifecycle. Values saved during one launch, such as the push token or the referrer, appear in
 * getSystemInfo only after start() runs again.
 */
package com.pridetra;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Process;

import com.android.inapp.GooglePurchase;
import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.pridetra.ext.NativeHelper;
import com.pridetra.ext.TrackerBroadcastReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Start, crash handler, install referrer, lifecycle. */
public class StartTest extends AppTest {
    /**
     * Action of the install referrer broadcast that the receiver answers.
     */
    static final String REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Test
    public void startInstallsHandlerAndFillsSystemInfoWithPushToken() throws Exception {
        start();
        // The default handler for uncaught exceptions is the application's own MyExceptionHandler.
        assertSame(MyApplication.MyExceptionHandler, Thread.getDefaultUncaughtExceptionHandler());
        JSONObject info = new JSONObject(NativeHelper.getSystemInfo());
        assertEquals("rocks.sggames.ironstorm.google", info.getString("PackageName"));
        assertEquals("GooglePlay", info.getString("ChannelName"));
        assertEquals("1.0", info.getString("VersionName"));
        // No push token has been registered yet, so the key is absent rather than empty.
        assertFalse(info.has("tokenXGPush"));
        String token = NativeHelper.registerPush("session-1");
        start(); // the next launch carries the device's push token
        assertEquals(token, new JSONObject(NativeHelper.getSystemInfo()).getString("tokenXGPush"));
    }

    @Test
    public void crashIsLoggedFrameByFrameThenExits() throws Exception {
        start();
        final RuntimeException boom = new RuntimeException("boom");
        boom.setStackTrace(new StackTraceElement[] {
                new StackTraceElement("a.B", "m", "Game.java", 12), new StackTraceElement("a.C", "n", "Lib.java", 34)});
        int status = exitStatus(() -> {
            // The exception is thrown on a new thread so that it reaches the default handler,
            // which logs it, exits with status 0 and kills the process.
            Thread t = new Thread(() -> { throw boom; });
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, status);
        assertTrue(logs("debug").contains("Handler Uncaught Exception:boom"));
        // Each frame is logged as file:line on its own indented line: Game.java:12, then
        // Lib.java:34.
        assertTrue(logs("debug").contains("Exception:\n    Game.java:12\n    Lib.java:34"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashWithoutExceptionOrTraceStillExits() {
        start();
        RuntimeException bare = new RuntimeException("bare");
        bare.setStackTrace(new StackTraceElement[0]);
        // An empty trace logs just the "Exception:" heading, and a null throwable logs the handler
        // line without a message; both cases still exit with 0 and finish the screen.
        assertEquals(0, exitStatus(() -> MyApplication.MyExceptionHandler.uncaughtException(Thread.currentThread(), bare)));
        assertTrue(logs("debug").contains("Exception:"));
        assertEquals(0, exitStatus(() -> MyApplication.MyExceptionHandler.uncaughtException(Thread.currentThread(), null)));
        assertTrue(logs("debug").contains("Handler Uncaught Exception"));
        assertTrue(app.isFinishing());
    }

    @Test
    public void installReferrerIsStoredAndCarriedInSystemInfo() throws Exception {
        start();
        // The broadcast is sent to this package; after idle() the receiver has stored the referrer
        // under psreferrer.
        app.sendBroadcast(new Intent(REFERRER).setPackage(app.getPackageName()).putExtra("referrer", "utm_source=ads"));
        idle();
        assertEquals("utm_source=ads", NativeHelper.getValue("psreferrer"));
        // The next launch carries the stored referrer in system info.
        start();
        assertEquals("utm_source=ads", new JSONObject(NativeHelper.getSystemInfo()).getString("referrer"));
    }

    @Test
    public void referrerOnlyFromItsActionAndWhenPresent() {
        start();
        TrackerBroadcastReceiver receiver = new TrackerBroadcastReceiver();
        // An empty referrer, another action and a null intent are each ignored, so psreferrer
        // stays empty.
        receiver.onReceive(app, new Intent(REFERRER).putExtra("referrer", ""));
        receiver.onReceive(app, new Intent("other").putExtra("referrer", "x"));
        receiver.onReceive(app, null);
        assertEquals("", NativeHelper.getValue("psreferrer"));
    }

    @Test
    public void lifecycleSessionsAndBillingSetUpAgainAfterDestroy() {
        // setup() takes the activity through create, start and resume, so the Igaw and Facebook
        // sessions begin; pause ends both.
        ActivityController<AppMainUI> first = Robolectric.buildActivity(AppMainUI.class).setup();
        assertEquals("startSession", last(IgawCommon.TAG));
        assertTrue(last(AppEventsLogger.TAG).startsWith("activateApp"));
        first.pause();
        assertEquals("endSession", last(IgawCommon.TAG));
        assertTrue(last(AppEventsLogger.TAG).startsWith("deactivateApp"));
        // A new screen is created before the old one is destroyed. Destroying the old one still
        // disposes billing, and resuming the new one sets billing up again and restarts the
        // session.
        ActivityController<AppMainUI> second = Robolectric.buildActivity(AppMainUI.class).create();
        first.stop().destroy(); // the old screen goes after the new one was made
        assertNull(GooglePurchase.mHelper);
        second.start().resume();
        assertNotNull(GooglePurchase.mHelper);
        assertEquals("startSession", last(IgawCommon.TAG));
    }
}
