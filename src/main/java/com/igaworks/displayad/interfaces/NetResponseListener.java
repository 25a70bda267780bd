package com.igaworks.displayad.interfaces;

/**
 * Hears the answer to a request sent through DisplayAdNetController: the request code, the
 * response body, the spot key, and whether no answer came (timeout or other transport failure).
 */
public interface NetResponseListener {
	/**
	 * When failed is true, IgaworksAdapter reads no response. requestType tells apart answers that
	 * share one listener.
	 */
	void onNetResponseListener(int requestType, String response, String spotKey, boolean failed);
}
