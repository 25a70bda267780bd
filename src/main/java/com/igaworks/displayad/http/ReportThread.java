/*
 * Sends one report request on its own thread, with the query appended as the qrstr parameter; the
 * outcome only goes to the debug log.
 */
package com.igaworks.displayad.http;

import com.igaworks.displayad.common.AdLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a report (code 9: an ending ad that could not be shown) as url?qrstr=query; no answer is handed on. */
class ReportThread extends Thread {
	private final DisplayAdNetController controller;
	private final int requestType;
	private final String url;
	private final String query;

	ReportThread(DisplayAdNetController controller, int requestType, String url, String query) {
		this.controller = controller;
		this.requestType = requestType;
		this.url = url;
		this.query = query;
	}

	public void run() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url + "?qrstr=" + query).openConnection();
			// Three-second connect and read timeouts keep the thread from waiting long on an
			// unreachable server.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			// A null stream from openWithRedirects is logged as not delivered; the body is never
			// read, only closed.
			InputStream answer = controller.openWithRedirects(connection);
			AdLog.log("ReportThread", "report " + requestType + (answer == null ? " not delivered" : " sent"), 3, false);
			if (answer != null) answer.close();
		} catch (Exception e) {
			AdLog.log("ReportThread", "report " + requestType + " failed: " + e, 3, false);
		} finally {
			// The connection is released on every path, including after a caught exception.
			if (connection != null) connection.disconnect();
		}
	}
}
