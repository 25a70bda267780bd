package com.igaworks.displayad.ads;

import android.content.Context;

/**
 * The process-wide SDK state: initialized once a component has handed it a context, from which
 * the request builder reads the app's and device's fixed details.
 */
public class SdkManager {
	/**
	 * Created lazily under the class lock, one instance per process.
	 */
	static SdkManager instance;
	private AdRequestBuilder requestBuilder;

	public static synchronized SdkManager getInstance() {
		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	/** reinitialize reads the app's details again from this context. */
	public static synchronized SdkManager getInstance(Context context, boolean reinitialize) {
		SdkManager manager = getInstance();
		// Without reinitialize, the first context handed in decides the app details.
		if (reinitialize || manager.requestBuilder == null) {
			// The application context is used, so no activity is held for the life of the process.
			manager.requestBuilder = new AdRequestBuilder(context.getApplicationContext());
		}
		return manager;
	}

	public boolean isInitialized() {
		return requestBuilder != null;
	}

	public AdRequestBuilder getRequestBuilder() {
		return requestBuilder;
	}
}
