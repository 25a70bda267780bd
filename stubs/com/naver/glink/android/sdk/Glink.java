// Stand-in for the Naver community widget: logs each call under TAG and keeps the screenshot
// listener, so a run or test can press the widget's screenshot button (clickScreenshotButton).
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.util.Log;

public class Glink {
    public static final String TAG = "Glink";
    private static OnWidgetScreenshotClickListener screenshotListener;

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public static void init(String clientId, String clientSecret, int cafeId) {
        Log.i(TAG, "init cafe " + cafeId);
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotListener = listener;
    }

    public static void clickScreenshotButton() {
        if (screenshotListener != null) {
            screenshotListener.onScreenshotClick();
        }
    }

    public static void startImageWrite(Activity activity, int menuId, String subject, String text, String imagePath) {
        Log.i(TAG, "startImageWrite menu " + menuId + " image " + imagePath);
    }

    public static void setGameUserId(Activity activity, String gameUserId, String userName) {
        Log.i(TAG, "setGameUserId " + gameUserId + " " + userName);
    }

    /**
     * Opens nothing; the real call shows the community home screen.
     */
    public static void startHome(Activity activity) {
        Log.i(TAG, "startHome");
    }
}
