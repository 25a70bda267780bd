/*
 * Plain holder for a parsed campaign response: success and status fields, refresh settings,
 * network lists, campaign lists for each ad kind, and two flags, firstLoad and responded. The
 * setters store values as given with no validation or copying. Every collection field is a raw
 * type, so callers must cast the elements they read. Fields without a setter call keep their Java
 * defaults: null, false or 0.
 */
package com.igaworks.displayad.model;

import java.util.ArrayList;
import java.util.HashMap;

public class AdResponse {
   private boolean success;
   private String message;
   private int statusCode;
   private String adCode;
   private int refreshInterval;
   private boolean reloadOnRefresh;
   private String reportUrl;
   /**
    * Extras and every list below start null until their setter is called, so a getter can return
    * null.
    */
   private HashMap extras;
   private ArrayList networks;
   private ArrayList allowedNetworks;
   private ArrayList popupCampaigns;
   private ArrayList interstitialCampaigns;
   private ArrayList bannerCampaigns;
   private ArrayList endingCampaigns;
   /**
    * Both flags default to false when no setter has been called.
    */
   private boolean firstLoad;
   private boolean responded;

   public void setSuccess(boolean success) {
      this.success = success;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public void setStatusCode(int statusCode) {
      this.statusCode = statusCode;
   }

   public void setRefreshInterval(int refreshInterval) {
      this.refreshInterval = refreshInterval;
   }

   public void setReloadOnRefresh(boolean reloadOnRefresh) {
      this.reloadOnRefresh = reloadOnRefresh;
   }

   public void setReportUrl(String reportUrl) {
      this.reportUrl = reportUrl;
   }

   public void setExtras(HashMap extras) {
      this.extras = extras;
   }

   public void setNetworks(ArrayList networks) {
      this.networks = networks;
   }

   public boolean isFirstLoad() {
      return this.firstLoad;
   }

   public void setFirstLoad(boolean firstLoad) {
      this.firstLoad = firstLoad;
   }

   public boolean isResponded() {
      return this.responded;
   }

   public void setResponded(boolean responded) {
      this.responded = responded;
   }

   public int getRefreshInterval() {
      return this.refreshInterval;
   }

   public boolean isReloadOnRefresh() {
      return this.reloadOnRefresh;
   }

   public String getAdCode() {
      return this.adCode;
   }

   public void setAdCode(String adCode) {
      this.adCode = adCode;
   }

   public void setInterstitialCampaigns(ArrayList interstitialCampaigns) {
      this.interstitialCampaigns = interstitialCampaigns;
   }

   /**
    * The stored list itself is returned, so changes made by a caller are seen by every holder of
    * this response.
    */
   public ArrayList getNetworks() {
      return this.networks;
   }

   public ArrayList getInterstitialCampaigns() {
      return this.interstitialCampaigns;
   }

   public HashMap getExtras() {
      return this.extras;
   }

   public ArrayList getPopupCampaigns() {
      return this.popupCampaigns;
   }

   public void setBannerCampaigns(ArrayList bannerCampaigns) {
      this.bannerCampaigns = bannerCampaigns;
   }

   public ArrayList getBannerCampaigns() {
      return this.bannerCampaigns;
   }

   public ArrayList getEndingCampaigns() {
      return this.endingCampaigns;
   }

   public void setEndingCampaigns(ArrayList endingCampaigns) {
      this.endingCampaigns = endingCampaigns;
   }

   public void setPopupCampaigns(ArrayList popupCampaigns) {
      this.popupCampaigns = popupCampaigns;
   }

   public void setAllowedNetworks(ArrayList allowedNetworks) {
      this.allowedNetworks = allowedNetworks;
   }

   /**
    * Returns null if setAllowedNetworks was never called.
    */
   public ArrayList getAllowedNetworks() {
      return this.allowedNetworks;
   }
}
