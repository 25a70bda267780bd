package com.igaworks.displayad.interfaces;

import com.igaworks.displayad.common.DAErrorCode;

/**
 * Hears the two-step interstitial of InterstitialAdController.loadIgawInterstitialAd and
 * showIgawInterstitialAd.
 */
public interface InterstitialCallback {
	/**
	 * Load comes first. In IgaworksAdapter a show with nothing loaded fails with 5002, and each
	 * loaded campaign shows at most once.
	 */
	void onLoaded();

	void onLoadFailed(DAErrorCode error);

	void onShown();

	void onShowFailed(DAErrorCode error);

	void onClosed();
}
