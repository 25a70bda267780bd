/*
 * Runs on its own thread, checking every 200 ms and logging each time, until the SDK reports
 * initialized, then calls preload from that thread; interrupts are ignored.
 */
package com.igaworks.displayad.ads;

import android.util.Log;

class SdkReadyWaiter implements Runnable {
	final EndingAdController owner;

	private final String spotKey;

	SdkReadyWaiter(EndingAdController owner, String spotKey) {
		this.owner = owner;
		this.spotKey = spotKey;
	}

	public void run() {
		while (!SdkManager.getInstance().isInitialized()) {
			Log.d(owner.logTag, "startBannerAd >> sdk initializing...");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		/**
		 * sdk 초기화가 되었으니 광고요청
		 */
		owner.preload(this.spotKey);

	}
}
