// Stand-in for the IGAWorks live-ops SDK: logs each call under TAG; no popup resource comes here,
// so a resource request answers false and showPopUp shows nothing.
package com.igaworks.liveops;

import android.content.Context;
import android.util.Log;

import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;

public class IgawLiveOps {
    public static final String TAG = "IgawLiveOps";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize");
    }

    public static void resume(Context context) {
        Log.i(TAG, "resume");
    }

    public static void requestPopupResource(Context context, LiveOpsPopupResourceEventListener listener) {
        Log.i(TAG, "requestPopupResource: none");
        listener.onReceiveResource(false);
    }

    public static void showPopUp(Context context, String spaceKey, Object listener) {
        Log.i(TAG, "showPopUp " + spaceKey + ": no popup resource");
    }
}
