/*
 * Handles install-referrer broadcasts. Every intent is first passed to Google Analytics'
 * CampaignTrackingReceiver; then, for the Play Store INSTALL_REFERRER action, a non-empty referrer
 * string is stored under psreferrer through NativeHelper.
 */
package com.pridetra.ext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class TrackerBroadcastReceiver extends BroadcastReceiver 
{
	private static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try 
		{
			// A new receiver is made for each broadcast; if it fails, the failure is logged and
			// the referrer is still stored below.
			CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
			receiver.onReceive(context, intent);
		}
		catch (Exception e) 
		{
			NativeHelper.log(e);
		}

		if (intent != null)
		{
			try 
			{
				String strAction = intent.getAction();
				if (INSTALL_ACTION.equals(strAction))
				{
					String refStr = intent.getStringExtra("referrer");
					if (!TextUtils.isEmpty(refStr)) 
					{
						NativeHelper.log("referrer=" 
								+ refStr);
					
						NativeHelper.setValue("psreferrer", refStr);
				    }
				}
			} 
			catch (Exception e) 
			{
				NativeHelper.log(e);
			}
		}
	}
}
