/*
 * Dismiss hook for the portrait ending dialog; onDismiss does nothing, so dismissing has no
 * effect.
 */
package com.igaworks.displayad.ads;

import android.content.DialogInterface;

class PortraitDismissListener implements DialogInterface.OnDismissListener {
	final EndingAdController owner;

	PortraitDismissListener(EndingAdController ctrl) {
		this.owner = ctrl;
	}

	public void onDismiss(DialogInterface dialog) {

	}
}
