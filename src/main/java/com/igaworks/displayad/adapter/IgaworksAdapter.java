/*
 * Serves campaigns the SDK holds or fetches itself, in place of a third-party network. The banner
 * path puts the first banner campaign's image into the view from makeBannerView, so makeBannerView
 * must run before startBannerAd. showInterstitial shows the saved spot's first interstitial
 * campaign at once. loadIgawInterstitialAd fetches campaigns and keeps the first in loaded, and
 * showIgawInterstitialAd shows it once. Outcomes go back to the controller held in the
 * package-visible fields.
 */
package com.igaworks.displayad.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igaworks.displayad.activity.PopupDialog;
import com.igaworks.displayad.ads.AdSpotManager;
import com.igaworks.displayad.ads.BannerAd;
import com.igaworks.displayad.ads.InterstitialAdController;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.AdResponseParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.DisplayAdInitializer;
import com.igaworks.displayad.http.DisplayAdNetController;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.model.AdImage;
import com.igaworks.displayad.model.CampaignInfo;

import java.util.ArrayList;

/**
 * Shows a spot's own campaigns: the first banner campaign as an image in the banner container,
 * the first interstitial campaign in a dialog; a tap opens the campaign's link. Reports to the
 * controller that started it.
 */
public class IgaworksAdapter implements NetworkAdapterInterface, NetResponseListener {
	private final String networkName;
	private final String spotKey;
	/**
	 * Set by NetworkAdapterFactory for whichever controller asked; a non-null banner makes
	 * firstCampaign read banner campaigns instead of interstitial ones.
	 */
	BannerAd banner;
	InterstitialAdController interstitial;
	private ImageView bannerView;
	/**
	 * The last dialog that show created; stopInterstitial dismisses it only while it is showing.
	 */
	private Dialog dialog;
	/** The campaign that loadIgawInterstitialAd fetched and showIgawInterstitialAd has not shown yet. */
	private CampaignInfo loaded;

	public IgaworksAdapter(String networkName, String spotKey) {
		this.networkName = networkName;
		this.spotKey = spotKey;
	}

	/** The first campaign of the saved spot's list for the controller's ad type, or null. */
	private CampaignInfo firstCampaign(Context context) {
		// Any exception, such as get(0) on an empty list, ends as null with a debug-priority log
		// line.
		try {
			AdSpotManager spots = AdSpotManager.getInstance(context);
			ArrayList list = banner != null ? spots.getSpot(spotKey).getBannerCampaigns()
					: spots.getSpot(spotKey).getInterstitialCampaigns();
			return (CampaignInfo) list.get(0);
		} catch (Exception e) {
			AdLog.log("IgaworksAdapter", "no campaign for " + networkName + " in spot " + spotKey, 3, false);
			return null;
		}
	}

	@Override
	public View makeBannerView(Context context) {
		bannerView = new ImageView(context);
		bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return bannerView;
	}

	@Override
	public void startBannerAd(Context context) {
		final CampaignInfo campaign = firstCampaign(context);
		// No campaign, or a campaign without images, is reported as 5002, no ads.
		if (campaign == null || campaign.getItems().isEmpty()) {
			banner.OnBannerAdReceiveFailed(new DAErrorCode(5002));
			return;
		}
		bannerView.setOnClickListener(v -> PopupDialog.openLink(v, campaign));
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The image is scaled toward the full screen width and a 50 dp height, e.g. 150 px at
		// density 3.
		DisplayAdInitializer.loadImage(((AdImage) campaign.getItems().get(0)).getUrl(), bannerView,
				metrics.widthPixels, (int) (50 * metrics.density));
		// Success is reported as soon as the load starts; the image is fetched on another thread
		// and appears later.
		banner.OnBannerAdReceiveSuccess();
	}

	// A still image has nothing to pause or stop; BannerRunner takes its view out of the container.
	@Override
	public void pauseBannerAd() {
	}

	@Override
	public void stopBannerAd() {
	}

	@Override
	public void showInterstitial(Context context) {
		CampaignInfo campaign = firstCampaign(context);
		if (campaign == null) {
			interstitial.OnInterstitialReceiveFailed(new DAErrorCode(5002));
		} else if (show(context, campaign, d -> interstitial.OnInterstitialClosed())) {
			interstitial.OnInterstitialReceiveSuccess();
		} else {
			interstitial.OnInterstitialReceiveFailed(new DAErrorCode(200));
		}
	}

	@Override
	public void stopInterstitial() {
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}

	/** Fetches the spot's interstitial campaigns with request code 11, reporting to owner. */
	public void loadIgawInterstitialAd(Context context, String spotKey, InterstitialAdController owner) {
		// Clearing loaded first keeps a campaign from an earlier load from being shown if this one
		// fails.
		this.interstitial = owner;
		this.loaded = null;
		new DisplayAdNetController(context).requestCampaign(11, null, spotKey, this);
	}

	@Override
	public void onNetResponseListener(int requestType, String response, String spotKey, boolean failed) {
		if (requestType != 11) return;
		// Failures map to 5000 when no answer came, 200 for an empty body, and the server's
		// ErrorCode when Result is false; only the first parsed campaign is kept.
		if (failed) {
			interstitial.forwardLoadFailure(new DAErrorCode(5000));
		} else if (response == null || response.length() == 0) {
			interstitial.forwardLoadFailure(new DAErrorCode(200));
		} else if (!AdResponseParser.isSuccess(response)) {
			interstitial.forwardLoadFailure(new DAErrorCode(AdResponseParser.getErrorCode(response)));
		} else {
			ArrayList campaigns = AdResponseParser.parse(response, "Interstitial", true).getInterstitialCampaigns();
			if (campaigns.isEmpty()) {
				interstitial.forwardLoadFailure(new DAErrorCode(5002));
			} else {
				loaded = (CampaignInfo) campaigns.get(0);
				interstitial.notifyLoaded();
			}
		}
	}

	public void showIgawInterstitialAd(Context context, String spotKey) {
		if (loaded == null) {
			interstitial.forwardShowFailure(new DAErrorCode(5002));
		} else if (show(context, loaded, d -> interstitial.notifyClosed())) {
			// Clearing loaded makes each load good for one show; a second show without a new load
			// fails with 5002.
			loaded = null;
			interstitial.notifyShown();
		} else {
			interstitial.forwardShowFailure(new DAErrorCode(200));
		}
	}

	private boolean show(Context context, CampaignInfo campaign, DialogInterface.OnDismissListener onClose) {
		try {
			// An empty ad tag shows the title alone; any exception while building or showing the
			// dialog returns false.
			dialog = new PopupDialog(context, android.R.style.Theme_Translucent_NoTitleBar, campaign, "");
			dialog.setOnDismissListener(onClose);
			dialog.show();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
