/*
 * Close button of the landscape ending dialog; ends the flow through the controller's close.
 */
package com.igaworks.displayad.ads;

import android.view.View;

class LandscapeCloseListener implements View.OnClickListener {
	final EndingAdController owner;

	LandscapeCloseListener(EndingAdController ctrl) {
		this.owner = ctrl;
	}

	public void onClick(View v) {
		owner.close();
	}
}
