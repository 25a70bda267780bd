/*
 * Hears whether an interstitial was received or failed, and when it closes.
 */
package com.igaworks.displayad.interfaces;

import com.igaworks.displayad.common.DAErrorCode;

public interface IInterstitialEventCallbackListener {
	void OnInterstitialClosed();

	void OnInterstitialReceiveSuccess();

	void OnInterstitialReceiveFailed(DAErrorCode error);
}
