/*
 * Negative button of the confirm dialog: reports a negative click, dismisses the dialog and
 * preloads the same spot again for a later showEndingAd.
 */
package com.igaworks.displayad.ads;

import android.content.DialogInterface;

class ExitRetryListener implements DialogInterface.OnClickListener {
	final EndingAdController owner;

	private final String spotKey;

	ExitRetryListener(EndingAdController ctrl, String spotKey) {
		owner = ctrl;
		this.spotKey = spotKey;
	}

	public void onClick(DialogInterface dialog, int which) {
		owner.notifyNegativeClick();
		dialog.dismiss();
		owner.preload(this.spotKey);
	}
}
