/*
 * Requests popup campaigns for a spot and shows the first one as a dialog, relaying the outcomes
 * to a host listener. requestPopup sends a type 3 request, and the answer arrives in
 * onNetResponseListener. handleResponse parses the popup campaigns and the ad tag, then showPopup
 * sends tracking for the first campaign's URL, replaces any open dialog with a new PopupDialog and
 * reports success. Each failing stage reaches the listener as OnPopupAdReceiveFailed with an error
 * code, and DismissListener turns the dialog's dismissal into OnPopupAdClosed.
 */
package com.igaworks.displayad.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.igaworks.displayad.activity.PopupDialog;
import com.igaworks.displayad.common.AdResponseParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.DisplayAdInitializer;
import com.igaworks.displayad.http.DisplayAdNetController;
import com.igaworks.displayad.interfaces.IPopupEventCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.model.CampaignInfo;

import java.util.ArrayList;

public class PopupAd implements IPopupEventCallbackListener, NetResponseListener{

	private IPopupEventCallbackListener listener;
	
	
	private Dialog dialog;
	private Context context;
	
	/**
	 * Comes from the last successful response and is handed to PopupDialog together with the
	 * campaign.
	 */
	private String adTag = "";
	/**
	 * Holds the parsed CampaignInfo entries; only the first one is ever shown.
	 */
	private ArrayList adList = null;
	private DisplayAdNetController requester;
	private AdSpotManager adManager;

	public PopupAd() {
		init();
	}
	
	/**
	 * This constructor creates the requester; after the no-argument constructor, requestPopup
	 * creates it.
	 */
	public PopupAd(Context context){
		this.context = context;
		init();
		requester = new DisplayAdNetController(this.context);
		adManager = AdSpotManager.getInstance(this.context);
		DisplayAdInitializer.init(this.context);
	}
	
	
	private void init() {
		
	}
	
	/**
	 * Null URLs and URLs of four characters or fewer are skipped; others are sent with type 6. The
	 * requester must already exist.
	 */
	private void trackUrl(String urlStr){
		if(urlStr!=null && urlStr.length() > 4){
			this.requester.sendTracking(6, urlStr, this);
		}
	}

	
	private void handleResponse(String response, String spotKey, boolean iserror){
		try{
			// A transport error reports 5000, a successful response with no popup campaigns
			// reports 5002, a server failure reports its parsed code, and an empty body or any
			// exception reports 200.
			if (iserror) { 
				OnPopupAdReceiveFailed(new DAErrorCode(5000));
			} else {
				if (response!=null && response.length() > 0) {
					if(AdResponseParser.isSuccess(response)){
						adList = AdResponseParser.parse(response, "PopUp", true).getPopupCampaigns();
						this.adTag = AdResponseParser.getAdTag(response);
						
						if(adList!=null && adList.size() > 0){
							this.showPopup();
						}else{
							OnPopupAdReceiveFailed(new DAErrorCode(5002));
						}
					}else{
						int errorCode = AdResponseParser.getErrorCode(response);
						OnPopupAdReceiveFailed(new DAErrorCode(errorCode));
					}
				}else{
					OnPopupAdReceiveFailed(new DAErrorCode(200));
				}
			}
		} catch (Exception e) {
			OnPopupAdReceiveFailed(new DAErrorCode(200));
		}
	}
	
	private void clearAds(){
		if(adList!=null)adList.clear();
	}

	@Override
	public void OnPopupAdClosed() {
		if(listener!=null) listener.OnPopupAdClosed();
	}

	@Override
	public void OnPopupAdReceiveFailed(DAErrorCode error) {
		if(listener!=null) listener.OnPopupAdReceiveFailed(error);
	}

	@Override
	public void OnPopupAdReceiveSuccess() {
		if(listener!=null) listener.OnPopupAdReceiveSuccess();
	}

	public void release(){
		clearAds();
		
		init();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void requestPopup(Context context, String spotKey) {
		this.setContext(context);
		if(this.requester == null) this.requester = new DisplayAdNetController(context);
		// Type 3 is the only type that onNetResponseListener routes to handleResponse.
		this.requester.requestCampaign(3, "", spotKey, this);
	}

	

	public void setListener(IPopupEventCallbackListener listener) {
		this.listener = listener;
	}

	/**
	 * Tests the FLAG_FULLSCREEN bit of the activity window's flags and picks the fullscreen
	 * translucent theme when it is set. If the context is not an Activity, the cast throws and the
	 * non-fullscreen theme is returned.
	 */
	public int getThemeStyle(Context context){
		boolean isFull = false;
		int THEME_STYLE = android.R.style.Theme_Translucent_NoTitleBar;
		try{
			if((((Activity)context).getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)
					==WindowManager.LayoutParams.FLAG_FULLSCREEN){
				isFull = true;
			}

			if(isFull)THEME_STYLE = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		}catch(Exception e){
			
		}
		
		return THEME_STYLE;
	}
	
	public void showPopup(){
		try{
			int THEME_STYLE = this.getThemeStyle(this.context); 
			
			// Tracking for the first campaign is sent before the dialog is built, so it goes out
			// even if building the dialog fails.
			trackUrl(((CampaignInfo)adList.get(0)).getUrl());

			if(dialog != null){
				// The dismiss listener is removed first so that replacing an old dialog does not
				// report OnPopupAdClosed.
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				dialog = null;
			}

			dialog = new PopupDialog(context, THEME_STYLE, (CampaignInfo)adList.get(0), adTag);
			
			dialog.show();
			// The listener is attached only after show, so any later dismissal of this dialog
			// reports a close.
			dialog.setOnDismissListener(new DismissListener(this));
			
			this.OnPopupAdReceiveSuccess();
					
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, including an empty or null adList or a missing context, is reported
			// as 200.
			OnPopupAdReceiveFailed(new DAErrorCode(200));
		}
	}


	@Override
	public void onNetResponseListener(int sendType, String asyncResult,
			String spotKey, boolean isError) {
		switch (sendType) {
		case 3:
			handleResponse(asyncResult, spotKey, isError);
			break;
	
		default:
			break;
		}
	}


}
