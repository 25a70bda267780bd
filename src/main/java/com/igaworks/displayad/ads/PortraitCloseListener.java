/*
 * Close button of the portrait ending dialog; ends the flow through the controller's close.
 */
package com.igaworks.displayad.ads;

import android.view.View;

class PortraitCloseListener implements View.OnClickListener {
	final EndingAdController owner;

	PortraitCloseListener(EndingAdController ctrl) {
		this.owner = ctrl;
	}

	public void onClick(View v) {
		owner.close();
	}
}
