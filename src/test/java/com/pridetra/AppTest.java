package com.pridetra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.NativeHelper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does, drives the script's calls and reads what they end in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept once per class and put back after each test, so a handler the app installs does not
     * outlive its test.
     */
    static Thread.UncaughtExceptionHandler jvmHandler;
    AppMainUI app;

    @BeforeClass
    public static void keepJvmHandler() {
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** What a new process starts without. */
    @Before
    public void freshProcess() {
        // Static state survives between tests in one JVM, so it is cleared to start each test as a
        // new process would.
        AppMainUI.logger = null;
        FacebookSdkImpl.mHelper = null;
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void restoreJvmHandler() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    AppMainUI start() {
        // setup() runs the activity through create, start and resume, as a launch does.
        return app = Robolectric.buildActivity(AppMainUI.class).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The script's NativeHelper.invoke call, then the main looper runs the message. */
    static void invoke(int code, String... a) {
        // Arguments past the fourth are not passed on.
        switch (a.length) {
            case 0: NativeHelper.invoke(code); break;
            case 1: NativeHelper.invoke(code, a[0]); break;
            case 2: NativeHelper.invoke(code, a[0], a[1]); break;
            case 3: NativeHelper.invoke(code, a[0], a[1], a[2]); break;
            default: NativeHelper.invoke(code, a[0], a[1], a[2], a[3]);
        }
        idle();
    }

    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    static String last(String tag) {
        List<String> l = logs(tag);
        // Null when nothing was logged under the tag.
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** What the script layer was handed through the engine's bridge. */
    static List<String> scripts() {
        // What the app hands to scripts is read back from the bridge's log tag.
        return logs(Cocos2dxJavascriptJavaBridge.TAG);
    }

    /** The screen the app started for result, or null. */
    ShadowActivity.IntentForResult started() {
        return shadowOf(app).getNextStartedActivityForResult();
    }

    /** Answers a screen started for result, as the user would. */
    void answer(ShadowActivity.IntentForResult req, int resultCode, Intent data) {
        shadowOf(app).receiveResult(req.intent, resultCode, data);
        idle();
    }

    /** Refuses System.exit and keeps the status; not instrumented, so its checks do not recurse. */
    @DoNotInstrument
    static class ExitGuard extends SecurityManager {
        int status = -1;

        /**
         * Every other permission check passes while the guard is installed. Only an exit is
         * refused.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int s) {
            // The status is kept before the exit is refused, so exitStatus can return it.
            status = s;
            throw new SecurityException("exit refused");
        }
    }

    /** Runs r and returns the status it asked System.exit for, or -1. */
    static int exitStatus(Runnable r) {
        ExitGuard guard = new ExitGuard();
        System.setSecurityManager(guard);
        try {
            r.run();
        } catch (SecurityException e) {
            // the refused exit
        } finally {
            // Runs even when r throws something else, which then passes on to the caller.
            System.setSecurityManager(null);
        }
        // -1 when r never asked to exit.
        return guard.status;
    }

}
