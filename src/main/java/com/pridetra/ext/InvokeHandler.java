/*
 * Dispatches commands sent as Messages to this Handler on to platform SDKs. msg.what selects the
 * action, and msg.obj carries a Bundle of string arguments under keys msg1 to msg4. The branches
 * call into Google Play Games, Facebook login, in-app purchase, analytics and community SDKs, or
 * app-level restart, exit and logout actions. The hard sign-out codes sign out, then post the
 * matching sign-in code to this same handler 500 ms later. Any exception thrown by a branch is
 * logged and swallowed, so later messages still run.
 */
package com.pridetra.ext;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.inapp.GooglePurchase;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.adbrix.interfaces.ADBrixInterface;
import com.igaworks.liveops.IgawLiveOps;
import com.pridetra.AppMainUI;
import com.naver.glink.android.sdk.Glink;

import java.math.BigDecimal;
import java.util.Currency;

import rocks.sggames.ironstorm.google.R;

public class InvokeHandler extends Handler
{

	/**
	 * URL and auth from the last accepted head-image upload command; both are set together, only
	 * after all four arguments pass their checks.
	 */
	public static String upLoadHeadImageUrl = null;
	public static String upLoadHeadImageAuth = null;
	@Override
	public final void handleMessage(Message msg)
	{
		try 
		{
			// Commands that take arguments read them from this Bundle as strings; codes 1 to 3, 9
			// to 16, 21 and 101 do not read it.
			Bundle data = (Bundle)msg.obj;
			NativeHelper.log("HandleMessage:" + msg.what);
			
			if (msg.what == 1) //restart
			{
				NativeHelper.restart();
			} 
			else if (msg.what == 2) //exit
			{
				NativeHelper.exitApp();
			} 
			else if (msg.what == 3) //logout
			{
				AppMainUI activity = AppMainUI.getInstance();
				NativeHelper.showAlertDialog(null,
						activity.getString(R.string.logout_confirm_message), 
						activity.getString(R.string.confirm), 
						activity.getString(R.string.cancel));
			}
			else if (msg.what == 8) //upload head image
			{
				String strSessionId = data.getString("msg1");
				String selType = data.getString("msg2");
				String theUrl = data.getString("msg3");
				String theAuth = data.getString("msg4");
				
				// A missing value or the text "undefined" in any argument cancels the whole
				// command before any state changes.
				if (strSessionId == null || strSessionId.equals("undefined"))
					return;
				if (selType == null || selType.equals("undefined"))
					return;
				if (theUrl == null || theUrl.equals("undefined"))
					return;
				if (theAuth == null || theAuth.equals("undefined"))
					return;

				upLoadHeadImageUrl = theUrl;
				upLoadHeadImageAuth = theAuth;
				
				// selType "1" opens the camera picker and "2" the album picker; any other value
				// stores the URL and auth without opening a picker.
				if (selType != null && selType.equals("1"))
				{
					NativeHelper.showPicturePickerByCamera();
				}
				else if (selType != null && selType.equals("2"))
				{
					NativeHelper.showPicturePickerByAlbum();
				}
			}
			else if (msg.what == 9) //initsdk
			{
				AppMainUI activity = AppMainUI.getInstance();
				activity.initSDK();
			} 
			else if (msg.what == 10) //GoogleSignIn
			{
				GooglePlayGameServices.signIn();
			} 
			else if (msg.what == 11) //GoogleSignOut
			{
				GooglePlayGameServices.signOut();
			} 
			else if (msg.what == 12) //GoogleHardSignOut
			{
				// Code 12 becomes a sign-out now and a code 10 sign-in 500 ms later, posted back
				// through this handler.
				GooglePlayGameServices.signOut();
				postDelayed(new Runnable() {
					public void run() {
						sendEmptyMessage(10);
					}
				}, 500);
			}
			else if (msg.what == 13) //FacebookSignOut
			{
				FacebookSdkImpl.signOut();
			} 
			else if (msg.what == 14) //FacebookHardSignOut
			{
				// Code 14 works the same way for Facebook, posting code 15 after 500 ms.
				FacebookSdkImpl.signOut();
				postDelayed(new Runnable() {
					public void run() {
						sendEmptyMessage(15);
					}
				}, 500);
			}
			else if (msg.what == 15) //FacebookSignIn
			{
				FacebookSdkImpl.signIn();
			} 

			else if (msg.what == 16) //QueryInventory
			{
				GooglePurchase.queryInventory();
			} 
			else if (msg.what == 17) //DoPurchase
			{
				String productId = data.getString("msg1");
				String userID = data.getString("msg2");
				GooglePurchase.doPurchase(productId, userID);
			} 
			else if (msg.what == 18) //DoConsume
			{
				String purchaseToken = data.getString("msg1");
				String amount = data.getString("msg2");
				String currencyUnit = data.getString("msg3");
				// The consume request is sent first; the purchase is logged only when a logger
				// exists and both amount and currency were given.
				GooglePurchase.doConsume(purchaseToken);
				
				if (AppMainUI.logger != null && amount != null && currencyUnit != null)
				{
					// The amount is kept as the script gave it. A bad number or currency code
					// throws and is logged.
					AppMainUI.logger.logPurchase(new BigDecimal(amount), Currency.getInstance(currencyUnit));
				}
			} 
			else if (msg.what == 20) //glink SignIn
			{
				String strSessionId = data.getString("msg1");
				String strUserName = data.getString("msg2");
				Glink.setGameUserId(AppMainUI.getInstance(), strSessionId, strUserName);
			}
			else if (msg.what == 21) //glink OpenWindow
			{
				Glink.startHome(AppMainUI.getInstance());
			}
			
			else if (msg.what == 100) //IGAWORKS
			{
				String strEventCode = data.getString("msg1");
				String strEventMsg = data.getString("msg2");
				if (strEventCode != null && strEventMsg != null)
				{
					NativeHelper.log("IgawAdbrix, " + strEventCode + "=" + strEventMsg);
					
					// Only these three event codes are forwarded; any other code is logged and
					// dropped. "levelup" stores the message as cohort 1.
					if ("firstTimeExperience".equals(strEventCode))
					{
						IgawAdbrix.firstTimeExperience(strEventMsg);
					}
					else if ("switchScene".equals(strEventCode))
					{
						IgawAdbrix.retention(strEventMsg);
					}
					else if ("levelup".equals(strEventCode))
					{
						IgawAdbrix.setCustomCohort(ADBrixInterface.CohortVariable.COHORT_1, strEventMsg);
					}
				}
			}
			else if (msg.what == 101) //IgawLiveOps.showPopUp
			{
				NativeHelper.log("IgawLiveOps.showPopUp");
				IgawLiveOps.showPopUp(AppMainUI.getInstance(), "noticepopup", null);
			}
		} 
		catch (Exception e) 
		{
			// Failures in any branch, including a bad amount or currency code for code 18, end up
			// here.
			NativeHelper.log(e);
		}
	}
	
}
