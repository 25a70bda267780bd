/*
 * Drives the loading and showing of interstitial ads, with mediation across the networks
 * configured for a spot. The first showInterstitialAd call for a spot requests its campaign
 * asynchronously as request type 2. handleNetResponse saves the response and calls
 * runInterstitialAd, which picks the network at mediationIndex and gets an adapter from
 * NetworkAdapterFactory, with this controller as its listener. Adapter results arrive in the
 * IInterstitialEventCallbackListener methods and are relayed to the listener given to
 * setEventListener. tryNextMediation moves mediationIndex around the network list as a ring. A
 * separate path, loadIgawInterstitialAd and showIgawInterstitialAd, reports through an
 * InterstitialCallback instead.
 */
package com.igaworks.displayad.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.igaworks.displayad.adapter.IgaworksAdapter;
import com.igaworks.displayad.adapter.NetworkAdapterFactory;
import com.igaworks.displayad.adapter.NetworkAdapterInterface;
import com.igaworks.displayad.common.AdLog;
import com.igaworks.displayad.common.AdResponseParser;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.common.DisplayAdInitializer;
import com.igaworks.displayad.http.DisplayAdNetController;
import com.igaworks.displayad.interfaces.IInterstitialEventCallbackListener;
import com.igaworks.displayad.interfaces.InterstitialCallback;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.util.IgawBase64;

public class InterstitialAdController implements IInterstitialEventCallbackListener, NetResponseListener {

	private String spotKey;
	private AdSpotManager campaignManager;
	String logTag = "IgawInterstitialSpot";
	private NetworkAdapterInterface adapter;
	private String networkName = "";  
	private Context context;
	private AdRequestBuilder adRequestBuilder;
	private DisplayAdNetController netController;

	private IInterstitialEventCallbackListener listener;
    private IgaworksAdapter igawAdapter;
    private InterstitialCallback callback = null;

	private String pendingSpotKey = "";
	/**
	 * Index into the spot's network list of the network being tried; tryNextMediation wraps it
	 * back to 0 after the last entry.
	 */
	private int mediationIndex = 0;
	/**
	 * mediationIndex at the first failure since the last success, or -1 when none is recorded;
	 * tryNextMediation stops once it cycles back to this index.
	 */
	private int failedIndex = -1;
	/**
	 * True until tryNextMediation runs; runInterstitialAd copies it onto the spot as its
	 * first-load flag.
	 */
	private boolean firstAttempt = true;
	/**
	 * Set once any campaign response arrives, even a failed one; runInterstitialAd copies it onto
	 * the spot as its responded flag.
	 */
	private boolean ready = false;

	public InterstitialAdController(Context context) {

		// Mediation state is cleared before the shared AdSpotManager, request builder and net
		// controller are obtained for this context.
		resetState();

		this.context = context;
		campaignManager = AdSpotManager.getInstance(this.context);
		adRequestBuilder = SdkManager.getInstance(context, false).getRequestBuilder();
		
		netController = new DisplayAdNetController(this.context);
		DisplayAdInitializer.init(this.context);
		
	}

	private void resetState() {
		mediationIndex = 0;
		failedIndex = -1;
		firstAttempt = true;
		ready = false;
	}

	@Override
	public void onNetResponseListener(int requestType, String response, String spotKey, boolean net_fail) {
		switch (requestType) {
			case 2:
				handleNetResponse(response, spotKey, net_fail);
				break;
		}
	}

	/**
	 * Maps each outcome to the listener: 5000 on network failure, the server's own code when the
	 * parser reports no success, and 200 for an empty response or any exception.
	 */
	private void handleNetResponse(String response, String spotKey, boolean net_fail) {
		try { 
			ready = true;												

			if(net_fail) { 									
				if (listener != null) {
					listener.OnInterstitialReceiveFailed(new DAErrorCode(5000));
				}
				return;
			}

			if (response != null && response.length() > 0) {     
				if (AdResponseParser.isSuccess(response)) {
					// The spot must be saved first, because runInterstitialAd reads it back from
					// campaignManager.
					campaignManager.saveSpot(spotKey,response);
					runInterstitialAd(spotKey);
				} else {
					if (listener != null) {
						int responseStatusCode = AdResponseParser.getErrorCode(response);
						listener.OnInterstitialReceiveFailed(new DAErrorCode(responseStatusCode));
					}
				}
			} else {
				if (listener != null) {
					listener.OnInterstitialReceiveFailed(new DAErrorCode(200));
				}
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.OnInterstitialReceiveFailed(new DAErrorCode(200));
			}
		}  
	}

	/**
	 * With networks configured, the network at mediationIndex is used. Allowed networks go through
	 * the IGAW adapter with no mediation tracking, and other networks get their own adapter plus a
	 * request tracking event. Without networks, the IGAW adapter is used only if the spot has
	 * interstitial ads; otherwise 5002 is reported.
	 */
	private void runInterstitialAd(String spotKey) {
		try {
			campaignManager.setSpotKey("Interstitial", spotKey);
			this.spotKey = spotKey;
			campaignManager.getSpot(spotKey).setFirstLoad(firstAttempt);
			campaignManager.getSpot(spotKey).setResponded(ready);
			
			if(campaignManager.hasNetworks(spotKey)) {
				String networkName = campaignManager.getNetworkName(spotKey, mediationIndex);
				AdLog.log(logTag, "runInterstitialAd()/networkName : " + networkName, 2, false);
				// This runs before this.networkName is updated, because stopAdapter compares
				// against the previous network to decide whether the old adapter must stop.
				stopAdapter(false, networkName);

				this.networkName = networkName;

				if (campaignManager.isNetworkAllowed(networkName, spotKey)) { 
					AdLog.log(logTag, "run campaign InterstitialAd()/" + networkName, 3, false);
					AdLog.log(logTag, "spotkey : " + spotKey, 3, false);

					adapter = NetworkAdapterFactory.getInterstitialAdapter(this.context, "IGAW", networkName, spotKey, this);
					if (adapter != null) {
						adapter.showInterstitial(this.context);
					}
				} else { 
					AdLog.log(logTag, "run mediation InterstitialAd()/" + networkName, 3, false);

					adapter = NetworkAdapterFactory.getInterstitialAdapter(this.context, networkName, "", spotKey, this);
					if (adapter != null) {
						sendTracking(networkName, false, TrackingType.REQEUST.ordinal());
						adapter.showInterstitial(this.context);
					}
				} 				
			} else {
				AdLog.log(logTag, "run campaign InterstitialAd()/IGAW", 3, false);

				if (campaignManager.hasAds(spotKey, "Interstitial")) {
					adapter = NetworkAdapterFactory.getInterstitialAdapter(this.context, "IGAW", "IGAW", spotKey, this);
					if (adapter != null) {
						adapter.showInterstitial(this.context);
					}
				} else { 
					if (listener != null) {
						listener.OnInterstitialReceiveFailed(new DAErrorCode(5002));
					}
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.OnInterstitialReceiveFailed(new DAErrorCode(200));
			}
		}
	}

	@Override
	public void OnInterstitialClosed() { 
		if (listener != null) {
			listener.OnInterstitialClosed();
		}
	}

	/**
	 * Records where a failure cycle began; a repeated failure keeps the first index. Impression
	 * failures are tracked only for networks that are not allowed.
	 */
	@Override
	public void OnInterstitialReceiveFailed(DAErrorCode errorcode) {
		if (failedIndex == -1) { 
			failedIndex = mediationIndex;
		}
		
		String networkName = campaignManager.getNetworkName(spotKey, mediationIndex);
		if (!campaignManager.isNetworkAllowed(networkName, spotKey)) {
			sendTracking(networkName, false, TrackingType.IMPRESSION_FAIL.ordinal());
		}
		
	 
		if (listener != null) {
			listener.OnInterstitialReceiveFailed(errorcode);
		}      
	}

	@Override
	public void OnInterstitialReceiveSuccess() { 
		// Clearing failedIndex makes the next failure start a fresh cycle in tryNextMediation.
		failedIndex = -1;
		
		String networkName = campaignManager.getNetworkName(spotKey, mediationIndex);
		if (!campaignManager.isNetworkAllowed(networkName, spotKey)) {
			sendTracking(networkName, false, TrackingType.IMPRESSION.ordinal());
		}
		
		if (listener != null) {
			listener.OnInterstitialReceiveSuccess();
		} 
	}

	/**
	 * Builds the request query for networkName and the current spotKey, appends the tracking type
	 * ordinal, Base64-encodes it and hands it to netController as request code 8. When fromNative
	 * is true it returns before sending. Exceptions are swallowed.
	 */
	private void sendTracking(String networkName, boolean fromNative, int eventType) {
    	try {

        	String qrstr = adRequestBuilder.buildQuery(this.context, networkName, this.spotKey, false) + "&trackingTypeCode=" + eventType;
    		qrstr = IgawBase64.encodeString(qrstr);
    		if (fromNative) {
    			return;
    		}  
    		
    		netController.sendTracking(8, qrstr, this);
		} catch (Exception e) {
		}
    }
	public void trackClick(String networkName, boolean fromNative) {
		// Clicks on networks that are not allowed are always tracked; allowed networks are tracked
		// only when fromNative is true.
		if (!campaignManager.isNetworkAllowed(networkName, spotKey)) {
			sendTracking(networkName, false, TrackingType.CLICK.ordinal());
		} else {
			if (fromNative) {
				sendTracking(networkName, false, TrackingType.CLICK.ordinal());
			}
		}
	}

	/**
	 * A forced stop stops any current adapter. Otherwise the adapter is stopped only when
	 * networkName differs from the current network, so rerunning the same network keeps its
	 * adapter. A null networkName with isForceStop false throws, and the exception is caught
	 * silently.
	 */
	public void stopAdapter(boolean isForceStop, String networkName) {
		try {
			if (isForceStop) {
				if (adapter != null) {
					adapter.stopInterstitial();
				}								
			} else {
				if (adapter != null && !networkName.equals(this.networkName)) {
					adapter.stopInterstitial();
				}
			}
		} catch (Exception e) {  
		}
	}
	
	/**
	 * Example with three networks and a first failure at index 0: the index goes 0 to 1, 1 to 2,
	 * then 2 wraps to 0, which equals failedIndex, so the adapter is stopped and 5002 is reported.
	 * With a single network, the index stays 0 and the method gives up at once. When failedIndex
	 * is -1, it never matches. A missing spot throws, and the error is only logged.
	 */
	public void tryNextMediation() {
		try {
			Log.d(logTag, "startNextBanner currentInterstitialMediationIndex : " + mediationIndex);
			firstAttempt = false;

			if (mediationIndex >= campaignManager.getSpot(spotKey).getNetworks().size() - 1) {
				mediationIndex = 0;
			} else {
				mediationIndex++;
			}
			
			// Every network has been tried once since the first failure
			if (failedIndex == mediationIndex) {
				stopAdapter(true, "");
				OnInterstitialReceiveFailed(new DAErrorCode(5002));
				return;
			}

			showInterstitialAd(spotKey);
		} catch(Exception e) {
			AdLog.log(logTag,"error" + e.getMessage(),2, true);
		}
	}
	
	public InterstitialAdController() {
		// This constructor leaves context, campaignManager, adRequestBuilder and netController
		// null, and the mediation methods depend on all of them.
		resetState();
	}

	/**
	 * If the SDK is not initialized, an InterstitialLoadTask is posted 200 ms later on a Handler
	 * for the calling thread's looper, and the method returns; that thread must have a Looper.
	 * Otherwise the callback is stored and a new IgaworksAdapter loads with this controller. On an
	 * exception, the callback passed in, not the stored one, gets 200.
	 */
	public void loadIgawInterstitialAd(Context context, String spotKey, InterstitialCallback callback) {
        try {
            if (!SdkManager.getInstance().isInitialized()) {
                new Handler().postDelayed(new InterstitialLoadTask(this, context, spotKey, callback), 200L);
                AdLog.log(logTag, "loadIgawInterstitialAd >> sdk initializing...", 2, true);
                return;
            }
            this.callback = callback;
            igawAdapter = new IgaworksAdapter("IGAW", spotKey);
            igawAdapter.loadIgawInterstitialAd(context, spotKey, this);
        } catch (Exception e) {
            if (callback != null) {
                callback.onLoadFailed(new DAErrorCode(200));
            }
        }
    }

	/**
	 * Without a loaded adapter, a stored callback gets onShowFailed with 200; with no callback,
	 * the call is only logged.
	 */
	public void showIgawInterstitialAd(Context context, String spotKey) {
        if (igawAdapter != null) {
            igawAdapter.showIgawInterstitialAd(context, spotKey);
            return;
        }

        if (this.callback != null) {
            this.callback.onShowFailed(new DAErrorCode(200));
            return;
        }
        
        AdLog.log(logTag, "showIgawInterstitialAd >> Ad is not ready", 2, true);
    }

	/**
	 * The forward and notify methods relay to the stored InterstitialCallback and do nothing while
	 * it is null.
	 */
	public void forwardLoadFailure(DAErrorCode errorcode) {
        if (this.callback != null) {
            this.callback.onLoadFailed(errorcode);
        }
    }

	public void forwardShowFailure(DAErrorCode errorcode) {
        if (this.callback != null) {
            this.callback.onShowFailed(errorcode);
        }
    }
	
	public void setEventListener(IInterstitialEventCallbackListener event) {
        this.listener = event;
    }

	public void showInterstitialAd(String spotKey) {
		try {
			// When the SDK is not initialized, an AdInitWaiter thread calls this method again from
			// that thread once initialization completes.
			if (!SdkManager.getInstance().isInitialized()) {
                new Thread(new AdInitWaiter(this, spotKey)).start();
            }

			if (SdkManager.getInstance().isInitialized()) { 
				AdLog.log(logTag, "showInterstitialAd", 2, true);

				// The first call for a spot requests its campaign as type 2 and restarts mediation
				// at index 0; the reply arrives later in onNetResponseListener. Later calls run
				// directly from the saved spot.
				if (!campaignManager.isInitialized(spotKey)) {
					AdLog.log(logTag, "you must see this message just one Time", 2, true);
					netController.requestCampaign(2, null, spotKey, this);
					mediationIndex = 0;
				} else {
					runInterstitialAd(spotKey);
				}
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.OnInterstitialReceiveFailed(new DAErrorCode(200));
			}
		}
	}

	/**
	 * After this, the next attempt starts again at network 0 with the first-load flag true.
	 */
	public void stopAndReset() {
		stopAdapter(true, "");
    	resetState();
	}

	public void notifyLoaded() {
        if (this.callback != null) {
            this.callback.onLoaded();
        }
    }

    public void notifyShown() {
        if (this.callback != null) {
            this.callback.onShown();
        }
    }

    public void notifyClosed() {
        if (this.callback != null) {
            this.callback.onClosed();
        }
    }
}
