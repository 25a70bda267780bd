/*
 * Forwards the dismissal of a popup dialog to its PopupAd, which passes it on as OnPopupAdClosed.
 */
package com.igaworks.displayad.ads;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener
{
	final PopupAd popup;

	DismissListener(PopupAd popup)
	{
		this.popup = popup;
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		popup.OnPopupAdClosed();
		
	}
}
