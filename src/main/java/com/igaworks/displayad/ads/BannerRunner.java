/*
 * Runs on the main thread after BannerAd.showBanner posts it, and replaces the container's content
 * with the current network's ad. When the spot has networks, it wraps adIndex, stops the old
 * adapter, clears the container and gets an adapter from NetworkAdapterFactory. It then adds the
 * adapter's view, starts it and schedules the next refresh. Without networks, it shows the spot's
 * own Banner ads through an IGAW adapter, or hides the container and reports 5002 when there are
 * none; neither of these two branches schedules a refresh.
 */
package com.igaworks.displayad.ads;

import android.view.View;

import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.DAErrorCode;

class BannerRunner implements Runnable {

	final BannerAd bannerAd;
	private final String spot;

	BannerRunner(BannerAd bannerAd, String spot)
	{
		this.bannerAd = bannerAd;
		this.spot = spot;
	}
	
	@Override
	public void run() {
		AdLog.log(bannerAd.tag, "runBanner()/isBannerRunning : "+bannerAd.running, 2, false);
		// A runner posted before a pause or stop returns here without touching the view.
		if(bannerAd.container!=null && bannerAd.running){
			
			if(bannerAd.adManager.hasNetworks(this.spot)){	//네트워크가 있으면 해당 네트워크 호출
				//유효한 다음 네트워크 유무 체크
				if(bannerAd.adIndex >= bannerAd.adManager.getSpot(this.spot).getNetworks().size()){
					bannerAd.adIndex = 0;
				}					
				
				// Uses bannerAd.spotKey, which showBanner sets to the same value as this.spot
				// before posting.
				String networkName = bannerAd.adManager.getNetworkName(bannerAd.spotKey, bannerAd.adIndex);	
				
				// The previous adapter is stopped before its view is removed from the container.
				if(bannerAd.adapter!=null)bannerAd.adapter.stopBannerAd();
				bannerAd.container.removeAllViews();
				bannerAd.container.removeAllViewsInLayout();
				
				AdLog.log(bannerAd.tag, "runBanner()/networkName : "+networkName, 2, false);
				
				// Allowed networks get an adapter keyed as IGAW with the network name; others get
				// an adapter under their own name and first send request tracking.
				if(bannerAd.adManager.isNetworkAllowed(networkName, this.spot)){
					bannerAd.adapter = NetworkAdapterFactory.getBannerAdapter("IGAW", networkName, this.spot, bannerAd.container, bannerAd);
					if(bannerAd.adapter!=null){
						View adView = bannerAd.adapter.makeBannerView(bannerAd.context);
						if(adView != null){
							bannerAd.container.addView(adView);
							bannerAd.adapter.startBannerAd(bannerAd.context);
						}
					}
				}else{
					bannerAd.adapter = NetworkAdapterFactory.getBannerAdapter(networkName, "", this.spot, bannerAd.container, bannerAd);
					if(bannerAd.adapter!=null){
						bannerAd.sendTracking(networkName, true, TrackingType.REQEUST.ordinal());
						View adView = bannerAd.adapter.makeBannerView(bannerAd.context);
						if(adView != null){
							bannerAd.container.addView(adView);
							bannerAd.adapter.startBannerAd(bannerAd.context);
						}
					}
				}
				
				// Runs whether or not an adapter or view was produced, so the rotation keeps going
				// on the next interval.
				bannerAd.scheduleRefresh();
			}else{
				if(bannerAd.adManager.hasAds(this.spot, "Banner")){
					if(bannerAd.adapter!=null)bannerAd.adapter.stopBannerAd();
					bannerAd.container.removeAllViews();
					bannerAd.container.removeAllViewsInLayout();
					
					bannerAd.adapter = NetworkAdapterFactory.getBannerAdapter("IGAW", "IGAW", this.spot, bannerAd.container, bannerAd);	
					if(bannerAd.adapter!=null){
						View adView = bannerAd.adapter.makeBannerView(bannerAd.context);
						if(adView != null){
							bannerAd.container.addView(adView);
							bannerAd.adapter.startBannerAd(bannerAd.context);
						}
					}
				}else{						//default 도 없으면 refresh 하지 말고 에러 처리	
					if(bannerAd.container!=null)bannerAd.container.setVisibility(View.GONE);
					
					if(bannerAd.listener!=null)
						bannerAd.listener.OnBannerAdReceiveFailed(new DAErrorCode(5002));
				}
			}
		}
	}
}
