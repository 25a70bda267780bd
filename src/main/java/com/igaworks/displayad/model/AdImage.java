package com.igaworks.displayad.model;

/** One image of a campaign (CampaignInfo.getItems). */
public class AdImage {
	private final String url;

	/**
	 * The url is kept as given. An unusable one fails only when fetched, leaving the view blank.
	 */
	public AdImage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}
}
