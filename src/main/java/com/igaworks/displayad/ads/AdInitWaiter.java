/*
 * Polls every 200 ms on its own thread until the SDK reports it is initialized, then asks the
 * owning controller to show the interstitial for the stored spot key.
 */
package com.igaworks.displayad.ads;

import android.util.Log;

class AdInitWaiter implements Runnable {
	private final String spotKey;
	final InterstitialAdController owner;

	AdInitWaiter(InterstitialAdController owner, String spotKey) {
		this.owner = owner;
		this.spotKey = spotKey;
	}

	public void run() {
		while (!SdkManager.getInstance().isInitialized()) {
			Log.d(owner.logTag, "startBannerAd >> sdk initializing...");
			try {
				// Interruption is swallowed, so the loop keeps polling until initialization
				// finishes.
				Thread.sleep(200L);
			} catch (InterruptedException e) {
			}
		}
		owner.showInterstitialAd(spotKey);
	}
}
