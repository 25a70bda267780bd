/*
 * Dismiss hook for the landscape ending dialog; onDismiss does nothing, so dismissing has no side
 * effect here.
 */
package com.igaworks.displayad.ads;

import android.content.DialogInterface;

class LandscapeDismissListener implements DialogInterface.OnDismissListener {
	final EndingAdController owner;

	LandscapeDismissListener(EndingAdController ctrl) {
		this.owner = ctrl;
	}

	public void onDismiss(DialogInterface dialog) {
	}
}
