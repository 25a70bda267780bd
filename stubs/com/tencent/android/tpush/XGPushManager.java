// Stand-in for the Tencent push SDK: registration gives the device a token made on the device
// (kept in SharedPreferences for XGPushConfig.getToken) and reports it on the main looper;
// unregistering drops it. Activity start/stop is logged under TAG.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static final String TAG = "XGPush";

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            // The real token comes from the push server; here it lasts until unregisterPush.
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).apply();
        }
        Log.i(TAG, "registerPush " + account + " token " + token);
        final String registered = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(registered, 0));
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush");
        XGPushConfig.prefs(context).edit().remove(XGPushConfig.KEY_TOKEN).apply();
    }

    public static void onActivityStarted(Activity activity) {
        Log.i(TAG, "onActivityStarted");
    }

    public static void onActivityStoped(Activity activity) {
        Log.i(TAG, "onActivityStoped");
    }
}
