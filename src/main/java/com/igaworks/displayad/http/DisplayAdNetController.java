/*
 * Starts background HTTP requests for campaigns and tracking, and keeps a listener for each
 * request code. requestCampaign and sendTracking first register the listener, then start a
 * HttpRequestThread or ReportThread chosen by the request code. Codes missing from a switch start
 * nothing. openWithRedirects opens a connection while following redirects itself. Results return
 * to the main thread through the static mainHandler.
 */
package com.igaworks.displayad.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.displayad.interfaces.NetResponseListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;

public class DisplayAdNetController
{
  Context context;
  /**
   * Bound to the main looper and shared by every controller instance; request threads post their
   * results through it.
   */
  static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Insertion-ordered map from request code to listener, created on first registration and capped
   * at 16 entries.
   */
  LinkedHashMap<Integer, NetResponseListener> listeners;
  
  public DisplayAdNetController(Context context)
  {
    this.context = context;
  }
  
  // Follows at most five http/https redirects by hand
  final InputStream openWithRedirects(URLConnection url_conn)
  {
    // Redirects are status codes 300 to 307 except 304 and 306. The Location header is resolved
    // against the current URL. A missing Location, a non-http(s) target or a sixth redirect
    // returns null. An exception ends the loop and returns the stream obtained so far.
    InputStream contentStream = null;
    int redirectCount = 0;
    boolean redirect;
    do
    {
      redirect = false;
      try
      {
        // Automatic following is turned off so each hop can be counted and its protocol checked
        // here.
        if ((url_conn instanceof HttpURLConnection)) {
          ((HttpURLConnection)url_conn).setInstanceFollowRedirects(false);
        }
        contentStream = url_conn.getInputStream();
        if ((url_conn instanceof HttpURLConnection))
        {
          HttpURLConnection http = (HttpURLConnection)url_conn;
          int statusCode = http.getResponseCode();
          
          Log.d("DisplayAdNetController", "URL status: " + statusCode);
          if ((statusCode >= 300) && (statusCode <= 307) && (statusCode != 306) && (statusCode != 304))
          {
            URL base = http.getURL();
            String location = http.getHeaderField("Location");
            URL target = null;
            if (location != null) {
              // A relative Location such as "/b" resolves to the same host with path /b.
              target = new URL(base, location);
            }
            http.disconnect();
            
            boolean isRedirectable = (target != null) && ((target.getProtocol().equals("http")) || (target.getProtocol().equals("https")));
            
            // After five redirects have been followed, redirectCount is 5, so the next redirect
            // returns null.
            if ((isRedirectable) && (redirectCount < 5))
            {
              url_conn = target.openConnection();
              redirectCount++;
              redirect = true;
            }
            else
            {
              Log.d("DisplayAdNetController", "illegal URL redirect");
              return null;
            }
          }
        }
      }
      catch (Exception e) {}
    } while (redirect);
    return contentStream;
  }
  
  public void registerListener(int requestCode, NetResponseListener listener)
  {
    if (this.listeners == null) {
      this.listeners = new LinkedHashMap<Integer, NetResponseListener>();
    }
    // At 16 entries, the oldest inserted code is dropped before the new one is added, even when
    // the new code is already present.
    if (this.listeners.size() > 15)
    {
      int removeReqCode = this.listeners.keySet().iterator().next();
      this.listeners.remove(removeReqCode);
    }
    // This amounts to a put unless the same listener is already registered. Replacing an existing
    // key keeps its original position in the eviction order.
    if ((this.listeners.get(requestCode) == null) || (this.listeners.get(requestCode) != listener)) {
      this.listeners.put(requestCode, listener);
    }
  }
  
  /**
   * Only codes 6 and 9 start a request; any other code only registers the listener. Code 6 passes
   * qr as the URL with an empty query.
   */
  public void sendTracking(int requestCode, String qr, NetResponseListener listener)
  {
    registerListener(requestCode, listener);
    switch (requestCode)
    {
    case 6: 
      new HttpRequestThread(this, 6, qr, "", "").start();
      break;
    case 9: 
      new ReportThread(this, 9, "http://api.example/DA/Tracking/TrackingService.svc/ReportEndingScreenFailBEQ", qr).start();
      
      break;
    }
  }
  
  /**
   * Each code maps to a fixed endpoint, and the thread appends the encoded query. Codes 2 and 11
   * share one endpoint, as do 4 and 5, but the thread builds a different query for each code.
   */
  public void requestCampaign(int requestCode, String qr, String spotkey, NetResponseListener listener)
  {
    registerListener(requestCode, listener);
    switch (requestCode)
    {
    case 1: 
      new HttpRequestThread(this, 1, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ?qrstr=", qr, spotkey).start();
      
      break;
    case 2: 
      new HttpRequestThread(this, 2, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=", qr, spotkey).start();
      
      break;
    case 5: 
      new HttpRequestThread(this, 5, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=", qr, spotkey).start();
      
      break;
    case 3: 
      new HttpRequestThread(this, 3, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetPartialInterstitialCampaignBEQ?qrstr=", qr, spotkey).start();
      
      break;
    case 4: 
      new HttpRequestThread(this, 4, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ?qrstr=", qr, spotkey).start();
      
      break;
    case 11: 
      new HttpRequestThread(this, 11, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetInterstitialCampaignBEQ?qrstr=", qr, spotkey).start();
    }
  }
}
