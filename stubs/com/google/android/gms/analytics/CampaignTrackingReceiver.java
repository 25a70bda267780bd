// Stand-in for Google Analytics' install-referrer receiver: logs the campaign it was handed.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs; the real receiver stores the referrer for analytics.
        Log.i("CampaignTracking", "campaign " + intent.getStringExtra("referrer"));
    }
}
