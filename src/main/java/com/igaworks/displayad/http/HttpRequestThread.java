/*
 * Performs one GET request on a background thread and hands the result to the main thread. run
 * builds a Base64-encoded query chosen by requestType and appends it to url. It opens the
 * connection with 3-second timeouts through the controller's openWithRedirects and reads the body
 * into response. postResult then posts a ResponseNotifier holding this thread to the controller's
 * main handler, so the fields are complete before they are read there.
 */
package com.igaworks.displayad.http;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.igaworks.displayad.ads.AdRequestBuilder;
import com.igaworks.displayad.ads.SdkManager;
import com.igaworks.util.IgawBase64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

class HttpRequestThread
  extends Thread
{
  private final String logTag;
  int requestType;
  /**
   * Stays an empty string when no body is read.
   */
  String response;
  String url;
  // Set when no answer came: a timeout or any other transport failure
  boolean timedOut;
  private String query;
  String spotKey;
  final DisplayAdNetController controller;
  
  HttpRequestThread(DisplayAdNetController controller, int requestType, String url, String query, String spotKey)
  {
    this.controller = controller;
    logTag = "GetHttpThread";
    
    this.response = "";
    this.requestType = requestType;
    this.url = url;
    this.query = query;
    this.spotKey = spotKey;
    
    this.timedOut = false;
  }
  
  /**
   * Recreates the shared handler if it is null. Any exception is ignored, and then no notification
   * is posted.
   */
  private void postResult()
  {
    try
    {
      if (this.controller.mainHandler == null) {
        this.controller.mainHandler = new Handler(Looper.getMainLooper());
      }
      this.controller.mainHandler.post(new ResponseNotifier(this));
    }
    catch (Exception ignored) {}
  }
  
  public void run()
  {
    super.run();
    HttpURLConnection urlConnection = null;
    InputStream contentStream = null;
    try
    {
      String qrstr = "";
      AdRequestBuilder reqBuilder = SdkManager.getInstance(this.controller.context, false).getRequestBuilder();
      // Type 3 ignores query; types 1, 2 and 11 include it; types 4 and 5 build an ending-screen
      // query with the last flag true or false. Any other type appends an empty string, so url is
      // used as given.
      if (this.requestType == 3) {
        qrstr = IgawBase64.encodeString(reqBuilder.buildQuery(this.controller.context, "", this.spotKey, true));
      } else if ((this.requestType == 1) || (this.requestType == 2) || (this.requestType == 11)) {
        qrstr = IgawBase64.encodeString(reqBuilder.buildQuery(this.controller.context, this.query, this.spotKey, true));
      } else if (this.requestType == 4) {
        qrstr = IgawBase64.encodeString(reqBuilder.buildEndingScreenQuery(this.controller.context, "", this.spotKey, true));
      } else if (this.requestType == 5) {
        qrstr = IgawBase64.encodeString(reqBuilder.buildEndingScreenQuery(this.controller.context, "", this.spotKey, false));
      }
      this.url += qrstr;
      
      URL targetUrl = new URL(this.url);
      urlConnection = (HttpURLConnection)targetUrl.openConnection();
      urlConnection.setRequestMethod("GET");
      urlConnection.setDoInput(true);
      
      urlConnection.setReadTimeout(3000);
      urlConnection.setConnectTimeout(3000);
      urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
      contentStream = this.controller.openWithRedirects(urlConnection);
      // A null stream, from a refused redirect or an exception inside openWithRedirects, is
      // reported as timedOut.
      this.timedOut = contentStream == null;
      if (contentStream != null)
      {
        StringBuilder responseBuilder = new StringBuilder();
        // readLine drops line breaks, so a multi-line body is joined with no separators.
        BufferedReader responseReader = new BufferedReader(new InputStreamReader(contentStream));
        for (;;)
        {
          String line = responseReader.readLine();
          if (line == null) {
            break;
          }
          responseBuilder.append(line);
        }
        this.response = responseBuilder.toString();
      }
    }
    catch (SocketTimeoutException ste)
    {
      this.timedOut = true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (contentStream != null) {
        try
        {
          contentStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      // Build.VERSION.SDK is parsed as an integer; below API level 8, keep-alive is disabled for
      // the whole process.
      if (Integer.parseInt(Build.VERSION.SDK) < 8) {
        System.setProperty("http.keepAlive", "false");
      }
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    // Runs after the finally block, so the connection is closed before notification, and it runs
    // on failure too.
    postResult();
  }
}
