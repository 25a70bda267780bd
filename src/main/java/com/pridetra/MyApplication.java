/*
 * Installs a process-wide handler for uncaught exceptions when the application starts. For each
 * crash, the handler logs the exception message and one file:line entry per stack frame, then
 * exits the app through NativeHelper.exitApp.
 */
package com.pridetra;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.pridetra.ext.NativeHelper;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Log.d("debug", "Start Application");
            // Replaces the default handler and does not keep the previous one. After this, a crash
            // is logged and the app exits without the platform's own crash handling.
            Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler);
        } catch (Exception e) {
        }
    }

    /**
     * Created once, when the class initialises, and shared by every thread.
     */
    public static final Thread.UncaughtExceptionHandler MyExceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    if (ex == null) {
                        NativeHelper.log("Handler Uncaught Exception");
                    } else {
                        NativeHelper.log("Handler Uncaught Exception:" + ex.getMessage());
                        final StackTraceElement[] stacks = ex.getStackTrace();
                        StringBuilder builder = new StringBuilder();
                        builder.append("Exception:");
                        if (stacks != null && stacks.length > 0) {
                            for (StackTraceElement stackTraceElement : stacks) {
                                if (stackTraceElement != null) {
                                    // Each non-null frame adds a line such as "\n
                                    // AppMainUI.java:454". Method names are not recorded, and a
                                    // negative number appears when the line is unknown or the
                                    // frame is native.
                                    builder.append(String.format("\n    %s:%d",
                                            stackTraceElement.getFileName(),
                                            stackTraceElement.getLineNumber()));
                                }
                            }
                        }
                        // The condensed stack goes to the log as one message. Both branches then
                        // reach the exit call, so no crash returns control to the thread.
                        NativeHelper.log(builder.toString());
                    }
                    // 退出程序。
                    NativeHelper.exitApp();
                }
            };
}
