/*
 * Fires after a banner's refresh interval and acts only while the banner is running: it either
 * requests the spot's campaign again and restarts at the first network, or advances to the next
 * network.
 */
package com.igaworks.displayad.ads;

class RefreshTask implements Runnable {

	final BannerAd bannerAd;
	private final boolean reload;

	RefreshTask(BannerAd bannerAd, boolean reload)
	{
		this.bannerAd = bannerAd;
		this.reload = reload;
	}
	
	
	@Override
	public void run() {
		if(this.bannerAd.running){
			if(this.reload){
				bannerAd.requester.requestCampaign(1, null, bannerAd.spotKey, bannerAd);	
				bannerAd.adIndex = 0;	
			}else{
				bannerAd.moveToNextNetwork();
			}
		}
	}
}
