/*
 * Positive button of the confirm dialog: dismisses that dialog, then lets the controller close the
 * ending flow.
 */
package com.igaworks.displayad.ads;

import android.content.DialogInterface;

class ExitCloseListener implements DialogInterface.OnClickListener {
	final EndingAdController owner;

	ExitCloseListener(EndingAdController ctrl) {
		owner = ctrl;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.close();
	}
}
