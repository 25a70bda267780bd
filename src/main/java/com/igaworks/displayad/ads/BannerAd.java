/*
 * Rotates banner ads for one spot across that spot's list of ad networks and reports each outcome
 * to a host listener. startBanner either requests the spot's campaign data through the network
 * controller or uses data the spot manager already holds. A requested answer comes back through
 * onNetResponseListener and handleResponse. showBanner then posts a BannerRunner to the main
 * thread, which builds the current network's adapter and schedules a RefreshTask. Adapters call
 * back into OnBannerAdReceiveSuccess and OnBannerAdReceiveFailed here, and those forward to the
 * listener. adIndex, failedIndex and running are shared with the runnables and drive the rotation
 * and its stop condition.
 */
package com.igaworks.displayad.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.igaworks.displayad.adapter.NetworkAdapterInterface;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.AdResponseParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.DisplayAdInitializer;
import com.igaworks.displayad.http.DisplayAdNetController;
import com.igaworks.displayad.interfaces.IBannerEventCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.view.BannerContainerView;
import com.igaworks.util.IgawBase64;

public class BannerAd implements IBannerEventCallbackListener, NetResponseListener {

	String tag = "IgawBannerSpot";
	String spotKey;
	IBannerEventCallbackListener listener;
	NetworkAdapterInterface adapter;
	/**
	 * Must be set through setContainer before a banner can show, because BannerRunner does nothing
	 * while it is null.
	 */
	BannerContainerView container = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Position of the current network in the spot's network list; BannerRunner resets it to 0 when
	 * it points past the end.
	 */
	int adIndex = 0;
	/**
	 * Index of the first network that failed since the last success, or -1 when there has been no
	 * such failure; moveToNextNetwork stops the rotation when it wraps back to this index.
	 */
	private int failedIndex = -1;
	/**
	 * A Handler built with no Looper binds to the constructing thread's looper, so this object
	 * must be created on a thread that has one.
	 */
	private Handler refreshHandler = new Handler();
	/**
	 * Set by showBanner and by successes, and cleared by pause, stop and reset; BannerRunner and
	 * RefreshTask do nothing while it is false.
	 */
	boolean running = false;
	/**
	 * Copied onto the stored spot in showBanner, and cleared once the rotation first moves on.
	 */
	private boolean firstLoad = true;
	private boolean responded = false;
	Context context;
	AdSpotManager adManager;
	private AdRequestBuilder sdkInfo;
	DisplayAdNetController requester;		

	/**
	 * Leaves context, adManager, sdkInfo and requester unset; only the Context constructor creates
	 * them.
	 */
	public BannerAd(){
		this.reset();
	}
	
	public BannerAd(Context context){
		this.context = context;
		this.reset();
		this.adManager = AdSpotManager.getInstance(this.context);
		this.sdkInfo = SdkManager.getInstance(context, false).getRequestBuilder();
		requester = new DisplayAdNetController(this.context);
		DisplayAdInitializer.init(this.context);
	}
	
	
	public void destroy(){
		this.stop();
		this.reset();
	}
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setListener(IBannerEventCallbackListener listener){
		this.listener = listener;
	}
	
	/**
	 * Sizes the container to full width and 50 dp tall, converted with the display density (at
	 * density 2.0 this is 100 px). The context must already be set; if it is not, the exception is
	 * swallowed after the container has been stored.
	 */
	public void setContainer(BannerContainerView container){
		this.container = container;
		try{	
			float heightDisplayPixels = 50;
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDisplayPixels, this.context.getResources().getDisplayMetrics());

			LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
			this.container.setGravity(Gravity.CENTER);
			this.container.setLayoutParams(layoutParams);
		}catch(Exception e){
			
		}
	}
	
	public void startBanner(String spotKey){
		try{	
			// Until the SDK reports it is initialized, a background SdkWaitTask polls and calls
			// this method again once it is ready.
			if(!SdkManager.getInstance().isInitialized()){
				new Thread(new SdkWaitTask(this,spotKey)).start();
			}
			
			if(SdkManager.getInstance().isInitialized()){
				AdLog.log(tag, "startBannerAd", 2, true);
				
				//spot 스팟 데이터가 없을때만 새로 요청
				if(!adManager.isInitialized(spotKey)){
					if(requester==null){
						requester = new DisplayAdNetController(this.context);
					}
	
					//IGAW 에 요청 보냄
					requester.requestCampaign(1, null, spotKey, this);	
					// The freshly requested network list starts from its first entry.
					adIndex = 0;
				}else{
					showBanner(spotKey);
				}
			}
		}catch(Exception ex){
			
		}	
	}
	
	/**
	 * When isNetworkAllowed is false for this spot, click tracking is always sent; when it is
	 * true, click tracking is sent only if useCache is set.
	 */
	public void trackClick(String networkName, boolean useCache){
		try{
			if(!adManager.isNetworkAllowed(networkName, spotKey)){
				sendTracking(networkName, true, TrackingType.CLICK.ordinal());
			}else{
				if(useCache){
					sendTracking(networkName, true, TrackingType.CLICK.ordinal());
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Clearing running makes any BannerRunner or RefreshTask that is already queued return without
	 * acting.
	 */
	public void pause(){
		AdLog.log(tag, "pauseBannerAd", 2, true);
		if(adapter!=null)adapter.pauseBannerAd();
		this.running = false;
		cancelRefresh();
	}
	
	public void stop(){
		if(adapter!=null)adapter.stopBannerAd();
		this.running = false;
		cancelRefresh();
	}
	

	/**
	 * Builds the tracking query for this network and spot, then appends the TrackingType ordinal
	 * as trackingTypeCode (for example "&trackingTypeCode=2") and Base64-encodes the whole string.
	 * It sends the result with type 7 only when useCache is true.
	 */
	void sendTracking(String networkName, boolean useCache, int trackingType){
		try{
			String trackUrl = sdkInfo.buildQuery(context, networkName, spotKey, false);
			trackUrl = IgawBase64.encodeString(trackUrl + "&trackingTypeCode=" + trackingType);
			if(useCache){
				requester.sendTracking(7, trackUrl, this);
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Clears failedIndex too, so a failure mark does not survive destroy.
	 */
	private void reset(){
		running = false;
		adIndex = 0;
		failedIndex = -1;
		this.firstLoad = true;
		this.responded = false;
	}
	
	/**
	 * Sets running before posting so that BannerRunner's running check passes, and runs the runner
	 * on the main looper because it changes the container's views.
	 */
	private void showBanner(String spotKey){
		try{
			adManager.setSpotKey("Banner", spotKey);
			this.spotKey = spotKey;
			adManager.getSpot(spotKey).setFirstLoad(firstLoad);
			adManager.getSpot(spotKey).setResponded(responded);
			running = true;
			mainHandler.post(new BannerRunner(this, spotKey));
		}catch(Exception e){}
	}			

	private void handleResponse(String response, String spotKey, boolean error){
		try{
			// Set before any branch, so even an error response counts as a response for the spot.
			this.responded = true;
			
			if(error){
				// A transport error reports 5000, a server-side failure reports the code parsed
				// from the response, and an empty or null body or any exception reports 200.
				if(listener!=null)listener.OnBannerAdReceiveFailed(new DAErrorCode(5000));
			}else{
				if(response!=null && response.length() > 0){
					if(AdResponseParser.isSuccess(response)){
						// The spot data is stored before showBanner so that BannerRunner can read
						// its networks and ads.
						adManager.saveSpot(spotKey, response);
						showBanner(spotKey);
					}else{
						if(listener!=null){
							int errorCode = AdResponseParser.getErrorCode(response);
							listener.OnBannerAdReceiveFailed(new DAErrorCode(errorCode));
						}
					}
				}else{
					if(listener!=null)listener.OnBannerAdReceiveFailed(new DAErrorCode(200));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			if(listener!=null)listener.OnBannerAdReceiveFailed(new DAErrorCode(200));
		}
	}
	
	private Runnable refreshRunnable;
	/**
	 * Reads the interval in seconds together with the reload flag (for example, 30 becomes 30000
	 * ms; the long cast keeps the product in long). A task is scheduled only when the interval is
	 * positive and the spot has networks, and any pending task is removed first so at most one
	 * stays queued.
	 */
	final void scheduleRefresh() {
		try{
			int refreshInterval = adManager.getSpot(spotKey).getRefreshInterval();
			boolean useCache = adManager.getSpot(spotKey).isReloadOnRefresh();
			
			if( refreshInterval > 0 && adManager.hasNetworks(spotKey) ) {
				AdLog.log(tag, "setMediationRefreshTimer", 2, false);
				if (refreshRunnable != null) {
					refreshHandler.removeCallbacks(refreshRunnable);
					refreshRunnable = null;
				}
				refreshRunnable = new RefreshTask(this,useCache);
				refreshHandler.postDelayed(refreshRunnable, refreshInterval * (long)1000);
			}
		}catch(Exception e){
			
		}
	}
	
	private void cancelRefresh() {
		if (refreshRunnable != null) {
			refreshHandler.removeCallbacks(refreshRunnable);
			refreshRunnable = null;
		}
	}
	
	
	/**
	 * Only the first failure in a row records failedIndex, so it marks where the current run of
	 * failures began. moveToNextNetwork also calls this with 5002 when a whole cycle has failed.
	 */
	@Override
	public void OnBannerAdReceiveFailed(DAErrorCode error) {
		try{
			
			if(this.failedIndex == -1){
				this.failedIndex = this.adIndex;
			}
		
			String networkName = adManager.getNetworkName(spotKey, adIndex);
	
			AdLog.log(tag, "OnBannerAdReceiveFailed : " + networkName, 2, false);

			// Impression-fail tracking is sent only for networks that isNetworkAllowed rejects, as
			// in the other callbacks.
			if(!adManager.isNetworkAllowed(networkName, spotKey)){
				sendTracking(networkName, true, TrackingType.IMPRESSION_FAIL.ordinal());
			}


			if(listener!=null)listener.OnBannerAdReceiveFailed(error); 
			
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Clearing failedIndex means the next failure starts a new cycle count.
	 */
	@Override
	public void OnBannerAdReceiveSuccess() {
		try{
			this.failedIndex = -1;
			
			String networkName = adManager.getNetworkName(spotKey, adIndex);
	
			AdLog.log(tag, "OnBannerAdReceiveSuccess : "+networkName, 2, false);
			
			this.running = true;
			if(!adManager.isNetworkAllowed(networkName, spotKey)){
				sendTracking(networkName, true, TrackingType.IMPRESSION.ordinal());
			}
			if(listener!=null)listener.OnBannerAdReceiveSuccess();
			
		}catch(Exception e){ 
			
		}
	}
	
	/**
	 * Advances adIndex with wraparound: with three networks, index 2 becomes 0 and index 0 becomes
	 * 1. For example, if network 1 fails, then 2 and 0 also fail, the index returns to 1, which
	 * equals failedIndex, so the banner stops and reports 5002 instead of showing again.
	 */
	public void moveToNextNetwork(){
		try{
			this.firstLoad = false;
			if(this.adIndex >= (adManager.getSpot(spotKey).getNetworks().size()-1)){
				this.adIndex = 0;
			}else{
				this.adIndex++;
			}
			
			if(this.failedIndex == this.adIndex){
				this.stop();
				this.OnBannerAdReceiveFailed(new DAErrorCode(5002));
			}else{
				showBanner(spotKey);
			}
		}catch(Exception e){
			
		}
	}

	@Override
	public void onNetResponseListener(int sendType, String asyncResult,
			String spotKey, boolean isError) {
		// Only type 1, the type this class passes to requestCampaign, is handled; tracking replies
		// sent with type 7 fall through and are ignored.
		switch (sendType) {
		case 1:
			handleResponse(asyncResult, spotKey, isError);
			break;
	
		default:
			break;
		}

	}


}
