/*
 * Runs when the portrait ending dialog is cancelled: reports a negative click and preloads the
 * spot it was built with again.
 */
package com.igaworks.displayad.ads;

import android.content.DialogInterface;

class PortraitCancelListener implements DialogInterface.OnCancelListener {
	final EndingAdController owner;

	private final String spotKey;

	PortraitCancelListener(EndingAdController ctrl, String spotKey) {
		this.owner = ctrl;
		this.spotKey = spotKey;
	}

	public void onCancel(DialogInterface dialog) {
		owner.notifyNegativeClick();
		owner.preload(spotKey);
	}
}
