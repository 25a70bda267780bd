/*
 * Retry button of the landscape ending dialog: dismisses the controller's current dialog, reports
 * a negative click and preloads the spot again.
 */
package com.igaworks.displayad.ads;

import android.view.View;

class LandscapeRetryListener implements View.OnClickListener {
	final EndingAdController owner;

	private final String spotKey;

	LandscapeRetryListener(EndingAdController ctrl, String spotKey) {
		this.owner = ctrl;
		this.spotKey = spotKey;
	}

	public void onClick(View v) {
		owner.dialog.dismiss();
		owner.notifyNegativeClick();
		owner.preload(this.spotKey);
	}
}
