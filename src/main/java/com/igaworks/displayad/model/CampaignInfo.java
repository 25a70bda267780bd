/*
 * Holds the display data of a single campaign. Every String field starts as an empty string and
 * items starts as an empty list, so the getters return non-null values until a setter stores null.
 * valid and enabled start false.
 */
package com.igaworks.displayad.model;

import java.util.ArrayList;

public class CampaignInfo {
   private String title="";
   /**
    * Raw list shared by reference: getItems returns it and setItems replaces it without copying.
    */
   private ArrayList items = new ArrayList();
   private String url = "";
   private boolean valid;
   private String description = "";
   private String imageUrl = "";
   private String linkUrl = "";
   private String label = "";
   private boolean enabled = false;
   public String getTitle() {
      return this.title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public ArrayList getItems() {
      return this.items;
   }

   public void setItems(ArrayList items) {
      // Passing null here makes getItems return null instead of a list.
      this.items = items;
   }

   public boolean isValid() {
      return this.valid;
   }

   public void setValid(boolean valid) {
      this.valid = valid;
   }

   public String getUrl() {
      return this.url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getDescription() {
      return this.description;
   }

   public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
   }

   public String getLinkUrl() {
      return this.linkUrl;
   }

   public void setLinkUrl(String linkUrl) {
      this.linkUrl = linkUrl;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }
}
