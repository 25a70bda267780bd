/*
 * Turns the ad server's JSON text into single values or an AdResponse, reading every field with a
 * default so a missing key does not throw. Each public method parses the text again from scratch
 * through read, which turns unreadable text into an empty object.
 */
package com.igaworks.displayad.common;

import com.igaworks.displayad.model.AdImage;
import com.igaworks.displayad.model.AdResponse;
import com.igaworks.displayad.model.CampaignInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the ad server's JSON answer: Result, ErrorCode, ErrorMessage, AdTag, RefreshInterval,
 * ReloadOnRefresh, Networks, AllowedNetworks and Campaigns (each with Title, Images, LinkUrl,
 * TrackingUrl). A missing or unreadable answer counts as unsuccessful with code 200.
 */
public class AdResponseParser {

	private static JSONObject read(String json) {
		try {
			// Null or malformed text gives an empty object, so Result reads false and ErrorCode
			// reads 200.
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static boolean isSuccess(String json) {
		return read(json).optBoolean("Result", false);
	}

	public static int getErrorCode(String json) {
		return read(json).optInt("ErrorCode", 200);
	}

	public static String getAdTag(String json) {
		return read(json).optString("AdTag", "");
	}

	/**
	 * The campaigns go to the list of adType (Banner, Interstitial, PopUp or Ending); campaignsOnly
	 * skips the spot's network rotation settings.
	 */
	public static AdResponse parse(String json, String adType, boolean campaignsOnly) {
		JSONObject root = read(json);
		AdResponse response = new AdResponse();
		// ErrorCode defaults to 200 even when Result is true.
		response.setSuccess(root.optBoolean("Result", false));
		response.setStatusCode(root.optInt("ErrorCode", 200));
		response.setMessage(root.optString("ErrorMessage", ""));
		// With campaignsOnly, the refresh settings and network lists are left unset on the
		// response.
		if (!campaignsOnly) {
			response.setRefreshInterval(root.optInt("RefreshInterval", 0));
			response.setReloadOnRefresh(root.optBoolean("ReloadOnRefresh", false));
			response.setNetworks(strings(root.optJSONArray("Networks")));
			response.setAllowedNetworks(strings(root.optJSONArray("AllowedNetworks")));
		}
		ArrayList campaigns = new ArrayList();
		JSONArray list = root.optJSONArray("Campaigns");
		// A missing Campaigns array gives an empty list, and entries that are not objects are
		// skipped.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item == null) continue;
			CampaignInfo campaign = new CampaignInfo();
			campaign.setTitle(item.optString("Title", ""));
			campaign.setLinkUrl(item.optString("LinkUrl", ""));
			campaign.setUrl(item.optString("TrackingUrl", ""));
			ArrayList images = new ArrayList();
			// Each Images entry is taken as a string, e.g. ["a.png","b.png"] gives two AdImage
			// items in that order.
			for (Object url : strings(item.optJSONArray("Images"))) {
				images.add(new AdImage((String) url));
			}
			campaign.setItems(images);
			campaigns.add(campaign);
		}
		// The list is stored only under adType; any other value, e.g. "Popup" instead of "PopUp",
		// leaves all four campaign lists unset.
		if ("Banner".equals(adType)) response.setBannerCampaigns(campaigns);
		else if ("Interstitial".equals(adType)) response.setInterstitialCampaigns(campaigns);
		else if ("PopUp".equals(adType)) response.setPopupCampaigns(campaigns);
		else if ("Ending".equals(adType)) response.setEndingCampaigns(campaigns);
		return response;
	}

	private static ArrayList strings(JSONArray array) {
		ArrayList result = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.optString(i));
		}
		return result;
	}
}
