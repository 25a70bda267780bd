/*
 * Carries the arguments of a deferred interstitial load, so a posted Runnable can repeat the same
 * loadIgawInterstitialAd call later.
 */
package com.igaworks.displayad.ads;

import android.content.Context;

import com.igaworks.displayad.interfaces.InterstitialCallback;

/** Calls loadIgawInterstitialAd again, posted while the SDK is still initializing. */
class InterstitialLoadTask implements Runnable {
	private final InterstitialAdController owner;
	private final Context context;
	private final String spotKey;
	private final InterstitialCallback callback;

	InterstitialLoadTask(InterstitialAdController owner, Context context, String spotKey, InterstitialCallback callback) {
		this.owner = owner;
		this.context = context;
		this.spotKey = spotKey;
		this.callback = callback;
	}

	/**
	 * Runs on whatever thread the task was posted to.
	 */
	public void run() {
		owner.loadIgawInterstitialAd(context, spotKey, callback);
	}
}
