package com.igaworks.displayad.adapter;

import android.content.Context;

import com.igaworks.displayad.ads.BannerAd;
import com.igaworks.displayad.ads.InterstitialAdController;
import com.igaworks.displayad.view.BannerContainerView;

/**
 * Gives the adapter named by adapterName, reporting to the controller that asks for it. Only
 * "IGAW" (IgaworksAdapter, which shows the spot's own campaigns under networkName) is bundled;
 * other networks' adapters are not, so they get none. The container and context are for
 * adapters that place their own views.
 */
public class NetworkAdapterFactory {
	public static NetworkAdapterInterface getBannerAdapter(String adapterName, String networkName, String spotKey,
			BannerContainerView container, BannerAd owner) {
		// Every name but "IGAW" gives null, which callers must handle.
		if (!"IGAW".equals(adapterName)) return null;
		IgaworksAdapter adapter = new IgaworksAdapter(networkName, spotKey);
		// Only banner is set, so the adapter's firstCampaign reads the spot's banner campaigns.
		adapter.banner = owner;
		return adapter;
	}

	public static NetworkAdapterInterface getInterstitialAdapter(Context context, String adapterName, String networkName,
			String spotKey, InterstitialAdController owner) {
		if (!"IGAW".equals(adapterName)) return null;
		IgaworksAdapter adapter = new IgaworksAdapter(networkName, spotKey);
		// banner stays null, so the adapter reads the spot's interstitial campaigns.
		adapter.interstitial = owner;
		return adapter;
	}
}
