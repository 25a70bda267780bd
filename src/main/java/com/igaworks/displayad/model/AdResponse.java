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
   private HashMap extras;
   private ArrayList banners;
   private ArrayList interstitials;
   private ArrayList endingScreens;
   private ArrayList mediationList;
   private ArrayList partialInterstitials;
   private ArrayList partialMediation;
   private boolean fallback;
   private boolean cacheable;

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

   public void setBanners(ArrayList banners) {
      this.banners = banners;
   }

   public boolean isFallback() {
      return this.fallback;
   }

   public void setFallback(boolean fallback) {
      this.fallback = fallback;
   }

   public boolean isCacheable() {
      return this.cacheable;
   }

   public void setCacheable(boolean cacheable) {
      this.cacheable = cacheable;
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

   public void setMediationList(ArrayList mediationList) {
      this.mediationList = mediationList;
   }

   public ArrayList getBanners() {
      return this.banners;
   }

   public ArrayList getMediationList() {
      return this.mediationList;
   }

   public HashMap getExtras() {
      return this.extras;
   }

   public ArrayList getEndingScreens() {
      return this.endingScreens;
   }

   public void setPartialInterstitials(ArrayList partialInterstitials) {
      this.partialInterstitials = partialInterstitials;
   }

   public ArrayList getPartialInterstitials() {
      return this.partialInterstitials;
   }

   public ArrayList getPartialMediation() {
      return this.partialMediation;
   }

   public void setPartialMediation(ArrayList partialMediation) {
      this.partialMediation = partialMediation;
   }

   public void setEndingScreens(ArrayList endingScreens) {
      this.endingScreens = endingScreens;
   }

   public void setInterstitials(ArrayList interstitials) {
      this.interstitials = interstitials;
   }

   public ArrayList getInterstitials() {
      return this.interstitials;
   }
}
