/*
 * Loads and shows an ending ad dialog with separate campaign sets for portrait and landscape.
 * preload requests both sets; each reply returns through onNetResponseListener, which parses it
 * into that orientation's list and ready flag and pre-loads images. showEndingAd then opens an
 * EndingAdDialog for the current orientation, wired to this package's close, retry, cancel and
 * dismiss listeners, or else reports the failure, may show a confirm dialog, and sends a tracking
 * report. Closing ends through the event listener or by finishing the Activity; retry and cancel
 * call preload again.
 */
package com.igaworks.displayad.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

import com.igaworks.displayad.activity.EndingAdDialog;
import com.igaworks.displayad.common.AdResponseParser;
import com.igaworks.displayad.common.DialogStrings;
import com.igaworks.displayad.common.DisplayAdInitializer;
import com.igaworks.displayad.common.ScreenUtil;
import com.igaworks.displayad.http.DisplayAdNetController;
import com.igaworks.displayad.interfaces.IEndingAdEventCallbackListener;
import com.igaworks.displayad.interfaces.IEndingAdResultCallbackListener;
import com.igaworks.displayad.interfaces.NetResponseListener;
import com.igaworks.displayad.model.AdImage;
import com.igaworks.displayad.model.AdResponse;
import com.igaworks.displayad.model.CampaignInfo;
import com.igaworks.util.IgawBase64;

import java.util.ArrayList;

public class EndingAdController implements NetResponseListener {
	private Context context;
	/**
	 * Package-visible so the retry listeners can dismiss it; close clears it after dismissing a
	 * showing dialog.
	 */
	Dialog dialog;
	/**
	 * Set by preload once the SDK is initialized, before any reply arrives; showing also needs the
	 * orientation's own flag.
	 */
	private boolean adReady;
	private IEndingAdEventCallbackListener eventListener;
	private IEndingAdResultCallbackListener resultListener;

	String logTag = "IgawEndingSpot";

	private ArrayList portraitItems = null;
	private ArrayList landscapeItems = null;
	/**
	 * An empty or null reply leaves these flags and the lists as they were.
	 */
	private boolean portraitReady = false;
	private boolean landscapeReady = false;

	private DisplayAdNetController apiClient;
	private AdRequestBuilder requestBuilder;
	private DialogStrings dialogStrings;

	/**
	 * Leaves context, apiClient and requestBuilder null, so preload and sendReport fail into their
	 * catch blocks.
	 */
	public EndingAdController() {
		resetReady();
	}

	public EndingAdController(Context context) {
		this.context = context;
		resetReady();
		requestBuilder = SdkManager.getInstance(context, false).getRequestBuilder();

		
		apiClient = new DisplayAdNetController(this.context);
		
		DisplayAdInitializer.init(context);

		dialogStrings = DialogStrings.getInstance(context);
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick: positive closes via
	 * ExitCloseListener, negative reloads via ExitRetryListener. Any exception closes at once.
	 */
	private void showConfirmDialog(Context context, String spotKey) {
		try {
			if (dialogStrings == null) {
				dialogStrings = DialogStrings.getInstance(context);
			} else {
				dialogStrings.load();
			}

			String name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(dialogStrings.message)
					.setTitle(name)
					.setCancelable(false)
					.setPositiveButton(dialogStrings.positiveLabel,
							new ExitCloseListener(this))
					.setNegativeButton(dialogStrings.negativeLabel,
							new ExitRetryListener(this, spotKey));

			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
			close();
		}
	}

	/**
	 * 캠페인 응답이 없을 때 리포트 호출
	 */
	private void sendReport(String spotKey) {
		try {
			String query = requestBuilder.buildQuery(context, "", spotKey, false);
			query = IgawBase64.encodeString(query);
			
			apiClient.sendTracking(9,query,this);
		} catch (Exception e) {

		}
	}

	/**
	 * Context must be an Activity, as it is cast for ScreenUtil. For each campaign whose isValid
	 * is false, the first image is loaded into a throwaway ImageView at 450 by 675 times the
	 * scale, e.g. 900 by 1350 at scale 2.0. An OutOfMemoryError only prints and requests a GC,
	 * leaving portraitReady as it was.
	 */
	private void loadPortraitAds(String sResult) {
		try {
			if (sResult != null && sResult.length() > 0) {
				AdResponse adRespItem = AdResponseParser.parse(sResult, "Ending", true);
					portraitItems = adRespItem.getEndingCampaigns();
					if (portraitItems != null && portraitItems.size() > 0) {
					portraitReady = true;
					for (int i = 0; i < portraitItems.size(); i++) {
						CampaignInfo campaign = (CampaignInfo) portraitItems.get(i);
						if (campaign != null && !campaign.isValid()) {
							ImageView imageView = new ImageView(context);
							ScreenUtil.setActivity((Activity)context);
							double scale = ScreenUtil.getScale();
							DisplayAdInitializer.loadImage(((AdImage)campaign.getItems().get(0)).getUrl(), imageView, (int) (450 * scale),
									(int) (675 * scale));
						}
					}
				} else 
					portraitReady = false;
			}
		} catch (Exception e) {
			portraitReady = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}

	/**
	 * Same as loadPortraitAds for type 5 replies, with images sized 600 by 400 times the scale.
	 */
	private void loadLandscapeAds(String sResult) {
		try {
			if (sResult != null && sResult.length() > 0) {
				AdResponse adRespItem = AdResponseParser.parse(sResult, "Ending", true);
					landscapeItems = adRespItem.getEndingCampaigns();
					if (landscapeItems != null && landscapeItems.size() > 0) {
					landscapeReady = true;
					for (int i = 0; i < landscapeItems.size(); i++) {
						CampaignInfo campaign = (CampaignInfo) landscapeItems.get(i);
						if (campaign != null && !campaign.isValid()) {
							ImageView imageView = new ImageView(context);
							ScreenUtil.setActivity((Activity)context);
							double scale = ScreenUtil.getScale();
							DisplayAdInitializer.loadImage(((AdImage)campaign.getItems().get(0)).getUrl(), imageView, (int) (600 * scale),
									(int) (400 * scale));
						}
					}
				} else 
					landscapeReady = false;
			}
		} catch (Exception e) {
			landscapeReady = false;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}

	private void resetReady() {
		this.adReady = false;
	}

	private void clearItems() {
		if (portraitItems != null)
			portraitItems.clear();
		if (landscapeItems != null)
			landscapeItems.clear();
	}

	private boolean isPortraitReady() {
		return portraitReady;
	}

	private boolean isLandscapeReady() {
		return landscapeReady;
	}

	/**
	 * Clears adReady and empties both lists but leaves portraitReady and landscapeReady set;
	 * showEndingAd fails until preload runs again.
	 */
	public void reset() {
		clearItems();
		resetReady();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Stores this context for later close and preload calls. Every failure branch, including any
	 * exception, notifies OnEndingAdFailedToShow, shows the confirm dialog only when
	 * isUsingDefaultUX is false, and sends a report.
	 */
	public void showEndingAd(Context context, final String spotKey, boolean isUsingDefaultUX) {
		try {

			setContext(context);

			int endingThemeStyle = getThemeStyle(context);

			if (isLandscape((Activity) context)) {
				if (adReady && isLandscapeReady()) {
					if (landscapeItems != null && landscapeItems.size() > 0) {
						dialog = new EndingAdDialog(context, endingThemeStyle, landscapeItems, new LandscapeCloseListener(this), new LandscapeRetryListener(this, spotKey));
						dialog.show();
						// Listeners are attached after show(); cancel reports a negative click and
						// preloads again, dismiss does nothing.
						dialog.setOnDismissListener(new LandscapeDismissListener(this));
						dialog.setOnCancelListener(new LandscapeCancelListener(this, spotKey));
						if(resultListener != null)
							resultListener.OnEndingAdShowed();
					} else {
						if(resultListener != null)
							resultListener.OnEndingAdFailedToShow();
						if (!isUsingDefaultUX)
							showConfirmDialog(context, spotKey);
						sendReport(spotKey);
					}
				} else {
					if(resultListener != null)
						resultListener.OnEndingAdFailedToShow();
					if (!isUsingDefaultUX)
						showConfirmDialog(context, spotKey);
					sendReport(spotKey);
				}

			} else {
				if (adReady && isPortraitReady()) {
					if (portraitItems != null && portraitItems.size() > 0) {
						dialog = new EndingAdDialog(context, endingThemeStyle, portraitItems, new PortraitCloseListener(this), new PortraitRetryListener(this, spotKey));
						dialog.show();
						dialog.setOnDismissListener(new PortraitDismissListener(this));
						dialog.setOnCancelListener(new PortraitCancelListener(this, spotKey));
						if(resultListener != null)
							resultListener.OnEndingAdShowed();
					} else {
						if(resultListener != null)
							resultListener.OnEndingAdFailedToShow();
						if (!isUsingDefaultUX)
							showConfirmDialog(context, spotKey);
						sendReport(spotKey);
					}
				} else {
					if(resultListener != null)
						resultListener.OnEndingAdFailedToShow();
					if (!isUsingDefaultUX)
						showConfirmDialog(context, spotKey);
					sendReport(spotKey);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			if(resultListener != null)
				resultListener.OnEndingAdFailedToShow();
			if (!isUsingDefaultUX)
				showConfirmDialog(context, spotKey);
			sendReport(spotKey);
		}
	}

	public void setEventListener(IEndingAdEventCallbackListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setResultListener(IEndingAdResultCallbackListener resultListener) {
		this.resultListener = resultListener;
	}

	/**
	 * If the SDK is not ready, a SdkReadyWaiter thread waits and calls preload again from that
	 * thread. Type 4 requests the portrait set and type 5 the landscape set. this.context must be
	 * an Activity; exceptions are swallowed.
	 */
	public void preload(String spotKey) {

		try {
			if (!SdkManager.getInstance().isInitialized()) {
				new Thread(new SdkReadyWaiter(this, spotKey)).start();
			} else {
				adReady = true;
				// request the ads for the current orientation first
				if (isLandscape((Activity) this.context)) {
					apiClient.requestCampaign(5, "", spotKey, this);
					apiClient.requestCampaign(4, "", spotKey, this);
				} else {
					apiClient.requestCampaign(4, "", spotKey, this);
					apiClient.requestCampaign(5, "", spotKey, this);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Every orientation other than landscape, undefined included, counts as portrait.
	 */
	public boolean isLandscape(Activity activity) {
		boolean isLnd = false;
		switch (activity.getResources().getConfiguration().orientation) {

		case Configuration.ORIENTATION_LANDSCAPE:
			isLnd = true;
			break;
		default:
			break;
		}
		return isLnd;
	}

	/**
	 * A non-Activity context throws into the catch and keeps the non-fullscreen theme.
	 */
	public int getThemeStyle(Context context) {
		int ret = android.R.style.Theme_Translucent_NoTitleBar;

		try {
			if ((((Activity) context).getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) == android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) {
				ret = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
			}

		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * With an event listener the exit is handed to it with true; without one, the context Activity
	 * finishes itself.
	 */
	public void close() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
		}

		if (eventListener != null)
			eventListener.OnBtnClickListener(true);
		else {
			Activity activity = (Activity) this.context;
			if (activity != null)
				activity.finish();
		}
	}

	/**
	 * Sends false to the event listener, if set, for a declined exit or a retry.
	 */
	public void notifyNegativeClick() {
		if (eventListener != null)
			eventListener.OnBtnClickListener(false);
	}

	@Override
	public void onNetResponseListener(int requestType, String response, String spotKey, boolean failed) {
		switch (requestType) {
		case 5:
			loadLandscapeAds(response);
			break;
		case 4:
			loadPortraitAds(response);
			break;
		default:
			break;
		}
	}

}
