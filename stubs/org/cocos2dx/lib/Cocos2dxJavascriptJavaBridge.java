// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge: there is no script engine here, so
// each script the app hands over is logged under TAG for a run or a test to read.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJS";

    /**
     * Only logs and returns 0; the engine's native method evaluates the script.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
