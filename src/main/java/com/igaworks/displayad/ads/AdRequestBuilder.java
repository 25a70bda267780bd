/*
 * Builds the plain query string for ad requests. The app's fixed details are read and encoded once
 * in the constructor and reused by every query. buildQuery puts the spot key first and adds the
 * optional parts.
 */
package com.igaworks.displayad.ads;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds the query that requests carry (Base64-encoded as qrstr): spotkey, the app's and device's
 * details, the network a tracking line is about, and for campaign requests the screen and language.
 */
public class AdRequestBuilder {
	private final String appInfo;

	AdRequestBuilder(Context context) {
		// When the package lookup fails, the version stays empty rather than stopping
		// construction.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		appInfo = "package=" + encode(context.getPackageName()) + "&appversion=" + encode(version)
				+ "&os=android&osversion=" + Build.VERSION.SDK_INT + "&model=" + encode(Build.MODEL);
	}

	public String buildQuery(Context context, String network, String spotKey, boolean campaignRequest) {
		StringBuilder query = new StringBuilder("spotkey=").append(encode(spotKey)).append('&').append(appInfo);
		// A null or empty network leaves the parameter out.
		if (network != null && network.length() > 0) {
			query.append("&network=").append(encode(network));
		}
		if (campaignRequest) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			query.append("&width=").append(metrics.widthPixels).append("&height=").append(metrics.heightPixels)
					.append("&language=").append(Locale.getDefault().getLanguage());
		}
		return query.toString();
	}

	public String buildEndingScreenQuery(Context context, String network, String spotKey, boolean portrait) {
		// The orientation parameter follows the campaign request's screen and language parameters.
		return buildQuery(context, network, spotKey, true) + "&orientation=" + (portrait ? "portrait" : "landscape");
	}

	/**
	 * Values are form-encoded as UTF-8, so "a b&c" becomes "a+b%26c"; null becomes an empty value.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
