package com.igaworks.displayad.adapter;

import android.content.Context;
import android.view.View;

/** One ad network's banner and interstitial, driven by BannerAd and InterstitialAdController. */
public interface NetworkAdapterInterface {
	/**
	 * Called before startBannerAd; IgaworksAdapter's startBannerAd draws into the view made here.
	 */
	View makeBannerView(Context context);

	void startBannerAd(Context context);

	void pauseBannerAd();

	void stopBannerAd();

	void showInterstitial(Context context);

	void stopInterstitial();
}
