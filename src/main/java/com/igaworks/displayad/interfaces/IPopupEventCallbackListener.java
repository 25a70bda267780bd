/*
 * Hears whether a popup ad was received or failed, and its closing.
 */
package com.igaworks.displayad.interfaces;

import com.igaworks.displayad.common.DAErrorCode;

public interface IPopupEventCallbackListener {
	void OnPopupAdClosed();

	void OnPopupAdReceiveSuccess();

	void OnPopupAdReceiveFailed(DAErrorCode error);
}
