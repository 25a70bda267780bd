/*
 * Delivers the result of a finished HTTP request to a network listener, reading every value from
 * the request thread it was built with at the moment run() executes. The owner's controller keeps
 * a map from request type to listener. A type with its own entry gets that listener called once,
 * after which the entry is removed. A type without an entry is broadcast to all listeners that
 * remain registered, and none of them is removed. Types 6 and 9 are never delivered.
 */
package com.igaworks.displayad.http;

import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.interfaces.NetResponseListener;

import java.util.Iterator;

/**
 * Runnable that hands the finished request's response to its owner's controller's listener map;
 * any exception thrown while doing so is caught and dropped, so a failing listener never escapes
 * run().
 */
class ResponseNotifier implements Runnable {
	/**
	 * The constructor only stores the request thread. The response, spot key, timeout flag and URL
	 * are read later in run(), so their values are the ones current at that point.
	 */
	ResponseNotifier(HttpRequestThread httpRequestThread) {
		this.owner = httpRequestThread;
	}

	/**
	 * Source of every value this runnable reads or passes on, including the controller whose
	 * listener map it changes.
	 */
	final HttpRequestThread owner;

	@Override
	public void run() {
		try {
			// request types 6 and 9 are not delivered to listeners here
			if ((owner.requestType == 6 || owner.requestType == 9)
					|| (owner.controller.listeners == null)) {
				// Returns without calling anything: a skipped type leaves the map unchanged, and
				// so does a missing map.
				return;
			}

			// The key is the int request type, autoboxed. A response for type 2 looks for the
			// entry stored under 2.
			NetResponseListener listener = owner.controller.listeners.get(owner.requestType);

			// In this branch listeners receive a request type they were not registered under, and
			// they stay in the map. If one of them throws, the outer catch ends the loop, so any
			// listeners after it are not called.
			if (listener == null) {

				// no listener for this request type: notify every registered listener
				Iterator<Integer> iterator = owner.controller.listeners.keySet().iterator();
				while (iterator.hasNext()) {
					owner.controller.listeners.get(iterator.next()).onNetResponseListener(owner.requestType, owner.response, owner.spotKey,
							owner.timedOut);

				}

			} else {

				// The logging blocks for types 1 to 5 only write diagnostics. They do not decide
				// whether the listener is called.
				if (owner.requestType == 1) {
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
					AdLog.log("GetHttpThread", "GET_BANNER", 3, false);
					AdLog.log("GetHttpThread", "SpotKey : " + owner.spotKey, 3, false);
					AdLog.log("GetHttpThread", "Context Info : " + owner.controller.context.toString(), 3, false);
					AdLog.log("GetHttpThread", "url = " + owner.url, 3, false);
					AdLog.log("GetHttpThread", "timeout = " + owner.timedOut + ", httpResponseString = " + owner.response, 3, false);
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
				}

				if (owner.requestType == 2) {
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
					AdLog.log("GetHttpThread", "GET_INTERSTITIAL", 3, false);
					AdLog.log("GetHttpThread", "SpotKey : " + owner.spotKey, 3, false);
					AdLog.log("GetHttpThread", "Context Info : " + owner.controller.context.toString(), 3, false);
					AdLog.log("GetHttpThread", "url = " + owner.url, 3, false);
					AdLog.log("GetHttpThread", "timeout = " + owner.timedOut + ", httpResponseString = " + owner.response, 3, false);
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
				}

				if (owner.requestType == 5) {
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
					AdLog.log("GetHttpThread", "GET_LANDSCAPE_ENDING_AD", 3, false);
					AdLog.log("GetHttpThread", "SpotKey : " + owner.spotKey, 3, false);
					AdLog.log("GetHttpThread", "Context Info : " + owner.controller.context.toString(), 3, false);
					AdLog.log("GetHttpThread", "url = " + owner.url, 3, false);
					AdLog.log("GetHttpThread", "timeout = " + owner.timedOut + ", httpResponseString = " + owner.response, 3, false);
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
				}

				if (owner.requestType == 3) {
					AdLog.log("GetHttpThread", "GET_POPUP_AD", 3, false);
					AdLog.log("GetHttpThread", "SpotKey : " + owner.spotKey, 3, false);
					AdLog.log("GetHttpThread", "Context Info : " + owner.controller.context.toString(), 3, false);
					AdLog.log("GetHttpThread", "url = " + owner.url, 3, false);
					AdLog.log("GetHttpThread", "timeout = " + owner.timedOut + ", httpResponseString = " + owner.response, 3, false);
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
				}

				if (owner.requestType == 4) {
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
					AdLog.log("GetHttpThread", "GET_PORTRAIT_ENDING_AD", 3, false);
					AdLog.log("GetHttpThread", "SpotKey : " + owner.spotKey, 3, false);
					AdLog.log("GetHttpThread", "Context Info : " + owner.controller.context.toString(), 3, false);
					AdLog.log("GetHttpThread", "url = " + owner.url, 3, false);
					AdLog.log("GetHttpThread", "timeout = " + owner.timedOut + ", httpResponseString = " + owner.response, 3, false);
					AdLog.log("GetHttpThread", "----------------------------------", 3, false);
				}

				// The result is passed as the raw response string plus the timeout flag, so a
				// listener must check the flag itself.
				listener.onNetResponseListener(owner.requestType, owner.response, owner.spotKey, owner.timedOut);

				// Removing the entry after the call makes each typed listener one-shot. If a
				// second type-1 response arrives, it finds no entry and falls to the broadcast
				// branch; with an empty map, nothing is notified.
				owner.controller.listeners.remove(owner.requestType);
			}

		} catch (Exception e) {
		}
	}
}
