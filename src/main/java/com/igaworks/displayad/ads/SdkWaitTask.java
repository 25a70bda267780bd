/*
 * Runs on its own thread, checks every 200 ms whether the SDK reports it is initialized, then
 * calls startBanner again for the same spot on that thread.
 */
package com.igaworks.displayad.ads;

import android.util.Log;

class SdkWaitTask implements Runnable {

	final BannerAd bannerAd;
	private final String spot;

	SdkWaitTask(BannerAd bannerAd, String spot)
	{
		this.bannerAd = bannerAd;
		this.spot = spot;
	}
	
	@Override
	public void run() {
		while(!SdkManager.getInstance().isInitialized()){
			Log.d(bannerAd.tag, "startBannerAd >> sdk initializing...");
			try {
				// An interrupt is ignored, so the loop only ends once initialization completes.
				Thread.sleep(200);
			} catch (InterruptedException ie) {
				
			}
		}
		bannerAd.startBanner(this.spot);
	}
}
