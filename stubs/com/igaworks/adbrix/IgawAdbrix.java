// Stand-in for the IGAWorks adbrix SDK (game events): logs each event under TAG.
package com.igaworks.adbrix;

import android.util.Log;

import com.igaworks.adbrix.interfaces.ADBrixInterface;

public class IgawAdbrix {
    public static final String TAG = "IgawAdbrix";

    public static void firstTimeExperience(String name) {
        Log.i(TAG, "firstTimeExperience " + name);
    }

    public static void retention(String name) {
        Log.i(TAG, "retention " + name);
    }

    public static void setCustomCohort(ADBrixInterface.CohortVariable cohort, String value) {
        Log.i(TAG, "setCustomCohort " + cohort + "=" + value);
    }
}
