/*
 * Keeps one process-wide instance that turns stored spot JSON into parsed AdResponse objects and
 * answers queries about them. saveSpot stores a spot's JSON plus an init marker in
 * SharedPreferences; setSpotKey reads that JSON back, parses it as Banner or Interstitial, caches
 * it and prunes its networks. The query methods read the cache through the static instance, so
 * getInstance must run first, and on any failure they return null, false or the default network.
 */
package com.igaworks.displayad.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.AdResponseParser;
import com.igaworks.displayad.model.AdPlacement;
import com.igaworks.displayad.model.AdResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class AdSpotManager{
	
	/**
	 * Fallback of getNetworkName, and the one name isNetworkAllowed accepts without consulting the
	 * list.
	 */
	private final String defaultNetwork = "IGAW";
	Context context;
	/**
	 * Set by the first getInstance call and never replaced, so the first Context passed in is the
	 * one kept.
	 */
	static AdSpotManager instance;
	
	private String bannerSpotKey;
	private String interstitialSpotKey;
	
	private HashMap spotCache = new HashMap();
	
	private AdSpotManager(Context context){
		this.context = context;
	}
	
	public static AdSpotManager getInstance(Context context){		
		if(instance == null){
			instance = new AdSpotManager(context);
		}
		return instance;
	}
	
	/**
	 * Returns the extras entry for className from the cached spot; any failure, such as no
	 * instance yet or no spot for placementId, is swallowed and yields null.
	 */
	public static AdPlacement getAdItem(String className, String placementId){
		AdPlacement item = null;
		try{
			item = (AdPlacement) instance.getSpot(placementId).getExtras().get(className);
		}catch(Exception e){}
		
		return item;
	}
	
	public AdResponse getSpot(String spotKey){
		if(spotKey != null && spotCache != null && spotCache.containsKey(spotKey)){
			return (AdResponse) spotCache.get(spotKey);
		} else
			return null;
	}
	
	/**
	 * Caches under the bannerSpotKey or interstitialSpotKey field, not the argument, so setSpotKey
	 * assigns the field first; other adType values change nothing.
	 */
	private void parseAndCacheSpot(String spotKey, String adType) {
		String spotJson = getSpotJson(spotKey);
		if (spotJson != null) {
			if (adType.equals("Banner")) {
				AdResponse adRespItem = AdResponseParser.parse(spotJson, "Banner", false);
				spotCache.put(bannerSpotKey, adRespItem);
				removeUnavailableAdapters(bannerSpotKey);
			} else if (adType.equals("Interstitial")) {
				AdResponse adRespItem = AdResponseParser.parse(spotJson, "Interstitial", false);
				spotCache.put(interstitialSpotKey, adRespItem);
				removeUnavailableAdapters(interstitialSpotKey);
			}
		}
	}

	/**
	 * Gives an empty string for a key never saved, and null only if reading the preferences
	 * throws.
	 */
	private String getSpotJson(String spotKey){
		String spotJson = null;
		try{
			SharedPreferences sp = context.getSharedPreferences("da_spotkey_json_sp", Context.MODE_PRIVATE);
			spotJson = sp.getString(spotKey, "");
		}catch(Exception e){};
		return spotJson;
	}
	
	/**
	 * Example: networks [AdMob, Cauly] give Cauly for nIndex 1, while nIndex 5, an empty list or
	 * an unknown spot all give the default IGAW.
	 */
	public String getNetworkName(String spotKey, int nIndex){
		String networkName = defaultNetwork;
		try{
			AdResponse spotItem = instance.getSpot(spotKey);
			ArrayList list = spotItem.getNetworks();
			if(list != null && list.size() > 0)
				networkName = (String) list.get(nIndex);
		}catch(Exception e){
			
		}
		return networkName;
	}
	
	public void setSpotKey(String adType, String spotKey) {
		if("Banner".equals(adType)){
			this.bannerSpotKey = spotKey;
			parseAndCacheSpot(bannerSpotKey, adType);
		}
		if("Interstitial".equals(adType)) {
			this.interstitialSpotKey = spotKey;
			parseAndCacheSpot(interstitialSpotKey, adType);
		}
	}
	
	/**
	 * True only when the cached spot still has a network after pruning; an unknown key gives
	 * false.
	 */
	public boolean hasNetworks(String spotKey){
		boolean result = false;
		try{
			AdResponse spotItem = instance.getSpot(spotKey);
			ArrayList list = spotItem.getNetworks();
			if(list != null && list.size() > 0)
				result = true;
		}catch(Exception e){
			
		}
		return result;
	}
	
	// drops networks whose adapter class is not bundled with the app
	private void removeUnavailableAdapters(String spotKey){
		// Walks backwards so list.remove(i) never shifts entries not yet visited. Only names
		// failing isNetworkAllowed get the class check; allowed ones are kept unchecked. A failed
		// load, thrown as an exception or NoClassDefFoundError, logs the name and removes it.
		if(getSpot(spotKey) != null){
			ArrayList list = getSpot(spotKey).getNetworks();
			if(list != null){
				for(int i=list.size()-1;i>=0;i--){
					try{					
						if(!isNetworkAllowed((String)list.get(i), spotKey)){
							Class.forName(getAdapterClassName((String)list.get(i)));
						}
					}catch (Exception e) {
						AdLog.log("IgawDisplayAdTools","NOT IMPORT SDK : "+list.get(i),2,false);
						list.remove(i);
					}catch (NoClassDefFoundError err) {
						AdLog.log("IgawDisplayAdTools","NOT IMPORT SDK : "+list.get(i),2,false);
						list.remove(i);
					}
				}
				getSpot(spotKey).setNetworks(list);
			}					
		}
	}
	
	/**
	 * "IGAW" is always allowed; any other network must appear in the spot's allowed networks,
	 * and an empty or missing list or any exception means not allowed.
	 */
	public boolean isNetworkAllowed(String network, String spotKey){
		boolean isAllowed = true;
		try{
			// Read before the IGAW test, so an unknown spot throws here and even IGAW is reported
			// not allowed.
			ArrayList list = instance.getSpot(spotKey).getAllowedNetworks();
			if(network.equals(defaultNetwork)){
				isAllowed = true;
			}else{					
				if(list != null && list.size() > 0){
					
					if(list.contains(network)){
						isAllowed = true;
					}else{
						isAllowed = false;
					}

				}
				else
					isAllowed = false;
			}		
				
		}catch(Exception e){
			isAllowed = false;
		}
		
		return isAllowed;
	}
	/**
	 * Case-sensitive lookup from a network name to the adapter class that
	 * removeUnavailableAdapters tries to load; unlisted names give an empty string.
	 */
	private String getAdapterClassName(String rankName){
		String className="";
		
		if(rankName.equals("IGAW"))
			className="com.igaworks.displayad.adapter.IgaworksAdapter";
		else if(rankName.equals("Amazon"))
			className="com.igaworks.displayad.adapter.AmazonAdapter";
		else if(rankName.equals("Adam"))
			className="com.igaworks.displayad.adapter.AdamAdapter";
		else if(rankName.equals("AdHub"))
			className="com.igaworks.displayad.adapter.AdHubAdapter";
		else if(rankName.equals("AdMob"))
			className="com.igaworks.displayad.adapter.AdMobGooglePlayServiceAdapter";
		else if(rankName.equals("Cauly"))
			className="com.igaworks.displayad.adapter.CaulyAdapter";
		else if(rankName.equals("InMobi"))
			className="com.igaworks.displayad.adapter.InMobiAdapter";
		else if(rankName.equals("MMedia"))
			className="com.igaworks.displayad.adapter.MMediaAdapter";
		else if(rankName.equals("AdPost"))
			className="com.igaworks.displayad.adapter.AdPostAdapter";
		else if(rankName.equals("ShallWeAd"))
			className="com.igaworks.displayad.adapter.ShallWeAdAdapter";
		else if(rankName.equals("TAd"))
			className="com.igaworks.displayad.adapter.TADAdapter";
		else if(rankName.equals("Nend"))
			className="com.igaworks.displayad.adapter.NendAdapter";
		else if(rankName.equals("iMobile"))
			className="com.igaworks.displayad.adapter.IMobileAdapter";
		else if(rankName.equals("MezzoMedia"))
			className="com.igaworks.displayad.adapter.MezzoAdapter";
		else if(rankName.equals("FACEBOOK_AD"))
			className="com.igaworks.displayad.adapter.FaceBookAdAdapter";

		return className;
	}
	
	/**
	 * True only once saveSpot has stored the marker for this key.
	 */
	boolean isInitialized(String spotKey) {
		SharedPreferences sp = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
		String result = sp.getString(spotKey, "");
		if (result == null || !result.equals("initialized"))
			return false;
		return true;
	}
	
	/**
	 * An unknown adType leaves count at 0, and a missing spot or campaign list throws into the
	 * catch, so both give false.
	 */
	public boolean hasAds(String spotKey, String adType) {
		boolean result = false;
		try{
			int count = 0;
			if (adType.equals("Banner"))
				count = instance.getSpot(spotKey).getBannerCampaigns().size();
			else if (adType.equals("Interstitial"))
				count = instance.getSpot(spotKey).getInterstitialCampaigns().size();
			else if (adType.equals("PopUp"))
				count = instance.getSpot(spotKey).getPopupCampaigns().size();
			else if (adType.equals("Ending"))
				count = instance.getSpot(spotKey).getEndingCampaigns().size();
			if (count > 0)
				result = true;
		}catch(Exception e){
			
		}
		return result;
	}
	
	/**
	 * The JSON is committed before the marker is written, so a failure between the two leaves
	 * isInitialized false for this key; exceptions are swallowed.
	 */
	void saveSpot(String spotKey, String spotJson) {
		try{
			SharedPreferences sp = context.getSharedPreferences("da_spotkey_json_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString(spotKey, spotJson);
			editor.commit();
			
			SharedPreferences sp_init = context.getSharedPreferences("da_spotkey_init_sp", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_init = sp_init.edit();

			editor_init.putString(spotKey, "initialized");
			editor_init.commit();
		}catch(Exception e){};
	}
}
