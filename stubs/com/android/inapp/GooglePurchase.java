// Stand-in for the in-app billing helper: no billing service here, so it answers unpaid (nothing
// owned, nothing bought, nothing consumed) and logs each request under TAG.
package com.android.inapp;

import android.content.Intent;
import android.util.Log;

public class GooglePurchase {
    public static final String TAG = "GooglePurchase";
    public static Helper mHelper = null;

    /** Claims only the results of purchase screens it started, and it starts none. */
    public static class Helper {
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }

    public static void initIAB() {
        Log.i(TAG, "initIAB");
        mHelper = new Helper();
    }

    public static void dispose() {
        Log.i(TAG, "dispose");
        mHelper = null;
    }

    public static void queryInventory() {
        Log.i(TAG, "queryInventory: nothing owned");
    }

    public static void doPurchase(String productId, String userId) {
        Log.i(TAG, "doPurchase " + productId + " for " + userId + ": not bought");
    }

    public static void doConsume(String purchaseToken) {
        Log.i(TAG, "doConsume " + purchaseToken + ": nothing consumed");
    }
}
