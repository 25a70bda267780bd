/*
 * Hears whether the ending ad was shown or failed to show.
 */
package com.igaworks.displayad.interfaces;

public interface IEndingAdResultCallbackListener {
	void OnEndingAdShowed();

	void OnEndingAdFailedToShow();
}
