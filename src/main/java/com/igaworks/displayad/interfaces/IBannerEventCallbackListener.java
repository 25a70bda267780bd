/*
 * Hears whether a banner ad was received or failed, and why.
 */
package com.igaworks.displayad.interfaces;

import com.igaworks.displayad.common.DAErrorCode;

public interface IBannerEventCallbackListener {
	void OnBannerAdReceiveSuccess();

	void OnBannerAdReceiveFailed(DAErrorCode error);
}
