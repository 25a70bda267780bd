package com.igaworks.displayad.common;

import android.app.Activity;

public class ScreenUtil {
	private static Activity activity;

	public static void setActivity(Activity value) {
		// Held until replaced. Passing null makes getScale fall back to 1.
		activity = value;
	}

	/** The screen's density, by which ad image sizes given in dp are scaled; 1 without an activity. */
	public static double getScale() {
		return activity == null ? 1 : activity.getResources().getDisplayMetrics().density;
	}
}
