/*
 * Manages one static GoogleApiClient for Google Play Games and Plus sign-in, achievements and
 * leaderboards, and turns a successful connection into an ID token that is handed to the
 * JavaScript engine. initGameServices builds the client, and signIn connects it. The shared
 * EventHander receives the connection callbacks. On connection it reads the account name, fetches
 * a token in a background AsyncTask, then evaluates a script call on the GL thread. Failures are
 * resolved through an activity started with RC_SIGN_IN, so activity results must be passed to
 * handleActivityResult, which reconnects or retries the token fetch; mResolvingConnectionFailure
 * keeps a second failure from opening another resolution.
 */
package com.pridetra.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.pridetra.AppMainUI;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import rocks.sggames.ironstorm.google.R;

public class GooglePlayGameServices
{
	/**
	 * The tag used for the logging.
	 */
	public final static String TAG = "debug"; 
	
	/**
	 * Request codes given to startActivityForResult and matched in handleActivityResult; RC_UNUSED
	 * tags the achievements and leaderboards screens, whose results handleActivityResult reports
	 * as not handled.
	 */
	public final static int RC_SIGN_IN = 20160002;
	public final static int RC_UNUSED = 20160001;
	
	public final static int REQUEST_CODE_TOKEN_AUTH = 20160003;
	
	/**
	 * A single instance serves as both connection and failure listener for every client built by
	 * initGameServices.
	 */
	private static EventHander mEventHander = new EventHander();
	/**
	 * Set when onConnectionFailed starts a resolution; cleared by signIn, signOut, a sign-in
	 * activity result, or a resolution attempt that started nothing.
	 */
	private static boolean mResolvingConnectionFailure = false;
	private static GoogleApiClient mGoogleApiClient = null;// all connections will be made through the GoogleApiClient.
	

	public static void initGameServices(final AppMainUI theAppMainUI)
	{
		// The previous client is disconnected before the field is replaced, so the old one does
		// not stay connected with callbacks into the shared handler.
		if (mGoogleApiClient != null)
		{
			mGoogleApiClient.disconnect();
		}
		//Try to instantiate the mGoogleApiClient object.
        mGoogleApiClient = new GoogleApiClient
        		.Builder(theAppMainUI)
                .addConnectionCallbacks(mEventHander)
                .addOnConnectionFailedListener(mEventHander)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build(); 
	}
	
    /**
     * Handles the results of the sign-in and token-authorization activities.
     * @return true, if the request code was handled here.
     */
    public static boolean handleActivityResult(int requestCode, int actResp, Intent intent) 
    {
    	// Starts true, and only an unknown request code turns it false, so the caller can pass
    	// that result on elsewhere.
    	boolean bHandle = true;
    	Log.d(TAG, "ActivityResult.requestCode=" + requestCode);
    	if (requestCode == RC_SIGN_IN) 
        {
            // The resolution screen has returned either way, so a later failure is again allowed
            // to start a new resolution.
            mResolvingConnectionFailure = false;
            if (actResp == Activity.RESULT_OK) 
            {
                // RESULT_OK from the resolution screen means the user completed it, so connecting
                // again should now reach onConnected.
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in failed.
            	showActivityResultError(
                		AppMainUI.getInstance(),
                        requestCode,
                        actResp, 
                        R.string.signin_other_error);
            }
        }
    	else if (requestCode == REQUEST_CODE_TOKEN_AUTH) 
        {
    		// The user granted the token recovery screen, so the token fetch is retried with no
    		// bundle; a cancelled screen is not shown again.
    		if (actResp == Activity.RESULT_OK)
    		{
    			// Passes null because onConnected never reads its bundle.
    			mEventHander.onConnected(null);
    		}
        }
    	else
    	{
    		bHandle = false;
    	}
    	return bHandle;
    }
	
	/**
	 * Whether Google Play services is available on this device.
	 */
	public static boolean isAvailable() 
	{   
		// Only SUCCESS counts; any other availability code, such as
		// SERVICE_VERSION_UPDATE_REQUIRED, reports unavailable.
		return ( GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppMainUI.getInstance()) == ConnectionResult.SUCCESS);
	}
	
	/**
	 * Also false before initGameServices has built a client.
	 */
	public static boolean isSignedIn() 
	{
		//A convenience method that gets a boolean verifying if the GoogleApiClient is currently connected to Google Play game services.
		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}


	/** 
	 * Connects to Google Play game services, or re-fetches the token if already connected.
	 */
	public static void signIn() 
	{   
        // Clears the resolution flag so a fresh sign-in can start a resolution even if an earlier
        // one never reported back.
        mResolvingConnectionFailure = false;
   	    
		// The availability code acts as the gate, and on failure it is also the key for the toast
		// text from getErrorMessage.
		int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppMainUI.getInstance());
		if (errCode == ConnectionResult.SUCCESS)
		{
			Log.d(TAG, "try signIn");
			// When already connected, the default account is cleared and onConnected is called
			// directly, which re-reads the account name and fetches a new token without
			// reconnecting.
			if (isSignedIn())
			{
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mEventHander.onConnected(null);
			}
			else
			{
				Log.d(TAG, "do signIn start");
				// The outcome arrives later in EventHander.onConnected or onConnectionFailed.
				mGoogleApiClient.connect();
				Log.d(TAG, "do signIn end");
			}
		}
		else if (errCode != ConnectionResult.SUCCESS)
		{
		   try {   
	            // For example, SERVICE_MISSING gives the toast "Google Play services is missing on
	            // this device."
	            String msg = getErrorMessage(errCode);
	            Log.d(TAG, "GooglePlayServicesError:" + errCode + "," + msg);
	            Toast.makeText(AppMainUI.getInstance(), msg, Toast.LENGTH_SHORT).show();
		        } catch (Exception e) { 
		        	// If building the message or the toast throws, a generic toast is shown
		        	// instead.
		        	Log.e(TAG, e.getMessage());
		            Toast.makeText(AppMainUI.getInstance(), "Sign in with Google is not available!", Toast.LENGTH_SHORT).show();
		        }  
		}
	}

 
    /**
     * Signs out of Google Play game services and disconnects the client.
     */
    public static void signOut() 
    {
        mResolvingConnectionFailure = false;
   	    
		int errCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AppMainUI.getInstance());
		if (errCode == ConnectionResult.SUCCESS)
		{
			// Nothing happens when services are unavailable or the client is not connected.
			if (isSignedIn())
			{
				Log.d(TAG, "try signOut");
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				Log.d(TAG, "do signOut start");
				Games.signOut(mGoogleApiClient);
				if (mGoogleApiClient.isConnected()) 
				{
					//Closes any existing connections between the GoogleApiClient and 
					//Google Play game services.
					mGoogleApiClient.disconnect();
				}
				Log.d(TAG, "do signOut end");
			}
		}
    }

    /**
     * Opens the achievements screen under RC_UNUSED; when not connected it only shows a dialog and
     * does not try to sign in.
     */
    public static void onShowAchievementsRequested() 
    {
        if (isSignedIn()) 
        {
            AppMainUI.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
            		RC_UNUSED); 
        } 
        else 
        {
        	Activity theActivity = AppMainUI.getInstance();
            Dialog alert = GooglePlayGameServices.makeSimpleDialog(
            		theActivity,
            		theActivity.getString(R.string.achievements_not_available));
            alert.show();
        }
    }

    /**
     * Same pattern as the achievements screen, showing all leaderboards.
     */
    public static void onShowLeaderboardsRequested() {
        if (isSignedIn()) 
        {
        	AppMainUI.getInstance().startActivityForResult(
                Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                RC_UNUSED);
        } 
        else
        {
        	Activity activity = AppMainUI.getInstance();
            Dialog alert = GooglePlayGameServices.makeSimpleDialog(
            		activity,
            		activity.getString(R.string.leaderboards_not_available));
            alert.show();
        }
    }

    /**
     * When not signed in, the unlock is dropped after the dialog and is not kept for later.
     */
    public static void unlockAchievement(String achievementId) 
    {
        if (isSignedIn()) 
        {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
        } 
        else 
        {
        	Activity theActivity = AppMainUI.getInstance();
            Dialog alert = GooglePlayGameServices.makeSimpleDialog(
            		theActivity,
            		theActivity.getString(R.string.achievements_not_available));
            alert.show();
        }
    }
    
    /**
     * numSteps is passed to Games unchanged; the one-argument overload below uses 1.
     */
    public static void incrementAchievement(String achievementId, int numSteps) 
    {
        if (isSignedIn()) 
        {
            Games.Achievements.increment(mGoogleApiClient, achievementId, numSteps);
        } 
        else 
        {
        	Activity theActivity = AppMainUI.getInstance();
            Dialog alert = GooglePlayGameServices.makeSimpleDialog(
            		theActivity,
            		theActivity.getString(R.string.achievements_not_available));
            alert.show();
        }
    }
    
    public static void incrementAchievement(String achievementId) 
    {
        incrementAchievement(achievementId, 1);
    }

    /**
     * When not signed in, the score is dropped after a leaderboards_not_available dialog.
     */
    public static void submitScore(String leaderboardId, long score) 
    {
        if (isSignedIn()) 
        {
            Games.Leaderboards.submitScore(mGoogleApiClient, 
            		leaderboardId, 
            		score);
        } 
        else 
        {
        	Activity theActivity = AppMainUI.getInstance();
            Dialog alert = GooglePlayGameServices.makeSimpleDialog(
            		theActivity,
            		theActivity.getString(R.string.leaderboards_not_available));
            alert.show();
        }
    }
    
    /**
     * Maps a ConnectionResult code to English text, used for availability toasts here and for the
     * Facebook cancel toast; for example NETWORK_ERROR gives "A network error occurred." The bare
     * numbers 17, 18, 19 and 1500 also map to fixed text, and any other code gets the generic "not
     * available" message.
     */
    public static String getErrorMessage(int errorCode)
    {
        String errorCodeMessage;
        switch (errorCode)
        {
            case ConnectionResult.API_UNAVAILABLE:
                errorCodeMessage = "One of the API components you attempted to connect to is not available.";
                break;
            case ConnectionResult.CANCELED:
                errorCodeMessage = "The connection was canceled.";
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                errorCodeMessage = "The application is misconfigured.";
                break;
            case ConnectionResult.INTERNAL_ERROR:                    
                errorCodeMessage = "An internal error occurred.";
                break;
            case ConnectionResult.INTERRUPTED:
                errorCodeMessage = "An interrupt occurred while waiting for the connection complete.";
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                errorCodeMessage = "The client attempted to connect to the service with an invalid account name specified.";
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                errorCodeMessage = "The application is not licensed to the user.";
                break;
            case ConnectionResult.NETWORK_ERROR:
                errorCodeMessage = "A network error occurred.";
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                errorCodeMessage = "Completing the connection requires some form of resolution.";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                errorCodeMessage = "The installed version of Google Play services has been disabled on this device.";
                break;
            case ConnectionResult.SERVICE_INVALID:
                errorCodeMessage = "The version of the Google Play services installed on this device is not authentic.";
                break;
            case ConnectionResult.SERVICE_MISSING:
            	errorCodeMessage = "Google Play services is missing on this device.";
            	break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            	errorCodeMessage = "The installed version of Google Play services is out of date.";
            	break;
            case ConnectionResult.SUCCESS:                   
                errorCodeMessage = "The connection was successful.";
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                errorCodeMessage = "The client attempted to connect to the service but the user is not signed in.";
                break;
            case ConnectionResult.TIMEOUT:
                errorCodeMessage = "The timeout was exceeded while waiting for the connection to complete.";
                break;
            case 17:
                errorCodeMessage = "The client attempted to connect to the service but the user is not signed in.";
                break;
            case 18:
                errorCodeMessage = "Google Play service is currently being updated on this device.";
                break;
            case 19:
                errorCodeMessage = "Google Play service doesn't have one or more required permissions.";
                break;
            case 1500:
            	errorCodeMessage = "This constant is deprecated. External storage is no longer required.";
                break;           
            default:
                errorCodeMessage = "Sign in with Google is not available!";
                break;
        }
        return errorCodeMessage;
    }
    
    /**
     * Shows a message with a single OK button that only dismisses it; resolveConnectionFailure
     * uses it as the last fallback.
     */
    public static void showAlert(Activity theActivity, String message) 
	{
		(new AlertDialog.Builder(theActivity))
		.setMessage(message)
		.setNeutralButton(android.R.string.ok, null)
		.create()
		.show();
	}

	/**
	 * Returns true only when a resolution activity was started, in which case the outcome comes
	 * back through handleActivityResult under requestCode. It returns false after reconnecting
	 * when the intent could not be sent, or after showing an error dialog when the failure has no
	 * resolution.
	 */
	public static boolean resolveConnectionFailure(Activity activity, 
			GoogleApiClient client,
			ConnectionResult result, int requestCode, String fallbackErrorMessage) {

		boolean bResolved = true;
		if (result.hasResolution()) 
		{
			try 
			{
				result.startResolutionForResult(activity, requestCode);
			} 
			catch (IntentSender.SendIntentException e) 
			{
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				client.connect();
				// False tells the caller no screen is open, so it clears its resolving flag.
				bResolved = false;
			}
		} 
		else 
		{
			// not resolvable... so show an error message
			int errorCode = result.getErrorCode();
			// getErrorDialog can return null for codes it has no dialog for, which is why the
			// fallback below exists.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
			if (dialog != null) 
			{
				dialog.show();
			} 
			else 
			{
				// no built-in dialog: show the fallback error message
				showAlert(activity, fallbackErrorMessage);
			}
			// An error dialog is not a resolution, so the caller may try again on the next
			// failure.
			bResolved = false;
		}
		
		return bResolved;
	}

	/**
	 * Picks a dialog from the activity result code: 10002, 10004 and 10003 each show their own
	 * string resource. Any other code falls back to the Play services availability dialog, then to
	 * the errorDescription string.
	 */
	public static void showActivityResultError(Activity activity, 
			int requestCode, int actResp, int errorDescription) 
	{
		// Without an activity no dialog can be built, so the failure is only logged.
		if (activity == null) 
		{
			Log.e("BaseGameUtils", "*** No Activity. Can't show failure dialog!");
			return;
		}
	
		Dialog errorDialog = null;

		switch (actResp) 
		{
			case 10002:
				errorDialog = makeSimpleDialog(activity, activity.getString(R.string.sign_in_failed));
				break;
	
			case 10004:
				errorDialog = makeSimpleDialog(activity, activity.getString(R.string.app_misconfigured));
				break;
	
			case 10003:
				errorDialog = makeSimpleDialog(activity, activity.getString(R.string.license_failed));
				break;
			default:
				// No meaningful Activity response code, so generate default Google Play services dialog
				int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
				// If this returns null, for example because there is no dialog for the current
				// availability code, the simple dialog below is used instead.
				errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode, null);
	
				if (errorDialog == null) 
				{
					// get fallback dialog
					Log.e("BaseGamesUtils", "No standard error dialog available. Making fallback dialog.");
					errorDialog = makeSimpleDialog(activity, activity.getString(errorDescription));
				}
			}
	
			// errorDialog is non-null on every branch by this point.
			errorDialog.show();
		}
	
	/**
	 * Builds the dialog without showing it; each caller calls show().
	 */
	public static Dialog makeSimpleDialog(Activity activity, String text) 
	{
		return (new AlertDialog.Builder(activity)).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}
	
	public static Dialog makeSimpleDialog(Activity activity, String title, String text)
	{
		return (new AlertDialog.Builder(activity)).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}
	
	/**
	 * Handles connection success, failure and suspension for the shared client, reading and
	 * writing the outer class's static state directly.
	 */
	static class EventHander implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	{
		
		public EventHander()
		{
		
		}
		
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult)
		{
			Log.d(TAG, "onConnectionFailed");
		    
			// A second failure while a resolution screen is open is ignored, so only one screen is
			// started at a time.
			if (mResolvingConnectionFailure) 
		    {
		        //A resolution is already in progress
		    	Log.d(TAG, "onConnectionFailed(): already resolving");
		    	return;
		    }
			
			// Set before the call because resolveConnectionFailure may start an activity whose
			// result arrives much later.
			mResolvingConnectionFailure = true;

		    if (!GooglePlayGameServices.resolveConnectionFailure(
		            AppMainUI.getInstance(),
		            GooglePlayGameServices.mGoogleApiClient,
		            connectionResult,
		            RC_SIGN_IN, 
		            AppMainUI.getInstance().getString(R.string.signin_other_error)))   
		    {
		    //If this returns false, the user is not able to complete the sign-in flow. Do not try to resolve the issue further.
		        mResolvingConnectionFailure = false;
		    }
		}
	    
		@Override
		public void onConnected(Bundle connectionHint)
		{
		    // Called by the client after connect, and directly with null by signIn and
		    // handleActivityResult; without an account name it returns before any token fetch.
		    Log.d(TAG, "onConnected");
		    
	        // Account name of the signed-in user
	        final String 
	        	email = Plus.AccountApi.getAccountName(mGoogleApiClient);
	        	if(email == null)
	        	{
	        		Log.w(TAG, "Plus.AccountApi.getAccountName() is NULL!");
	        		return;
	        	}
	        	else
	        	{
	          	  // The name is already held in email, so clearing the default account does not
	          	  // affect the fetch below.
	          	  Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
	        	}
	    
	        Log.d(TAG, "GoogleAuthUtil.email: " + email);

	        // GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, so
	        // it runs in doInBackground and the result is handled in onPostExecute.
	        AsyncTask<Void, Void, String> task =
	            new AsyncTask<Void, Void, String>() {
	          
	          @Override
	          protected String doInBackground(Void...params) {
	            // Stays null on any caught failure, and onPostExecute reports a null token as not
	            // retrieved.
	            String token = null;
	            AppMainUI theActivity = AppMainUI.getInstance();
	            
	            try {
	
	              // ID token for the server's OAuth 2.0 client
	              token = GoogleAuthUtil.getToken(
	            		  theActivity.getApplicationContext(),
	                      email,
	                      "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");
	
	            } catch (IOException e) {
	              // Network failures are only logged; no retry is scheduled.
	              Log.e(TAG, e.getMessage());
	              
	            } catch (UserRecoverableAuthException e) {
	              // Recover
	              Log.e(TAG, e.getMessage());
	              
	              // Starts the consent screen; when it returns granted with REQUEST_CODE_TOKEN_AUTH,
	              // handleActivityResult calls onConnected and the fetch runs again.
	              Intent recover = e.getIntent();
	              theActivity.startActivityForResult(recover, REQUEST_CODE_TOKEN_AUTH);
	              
	            } catch (GoogleAuthException e) {
	              // Other auth failures are likewise only logged.
	              Log.e(TAG, e.getMessage());
	            }
	            
	            return token;
	          }
	
	          @Override
	          protected void onPostExecute(String token) {
	            // Null also covers the case where the consent screen was just started and the
	            // fetch is pending a new onConnected.
	            if (token == null)
	            {
	              Log.i(TAG, "Access token not retrieved.");
	            }
	            else
	            {
	              Log.i(TAG, "Access token retrieved.");
	              
	              final String theToken = token;
	              // The account name and token are quoted into a script call, which runs on the GL
	              // thread.
	              AppMainUI.getInstance().runOnGLThread(new Runnable() {public void run() {

						try {
						Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Googleplay.onLoginResult(\"" 
								+ email + "\", \"" + theToken + "\");");
						}catch (Exception e) {
							NativeHelper.log(e);
						}	
					
					}});
	            }
	            
	          }
	        };
	        // Each onConnected call starts its own task; the task object is not kept.
	        task.execute();
	    
	}

		@Override
		public void onConnectionSuspended(int cause)
		{
			// Reconnects at once for any suspension cause, so a successful reconnect leads to
			// onConnected and a new token fetch.
			Log.d(TAG, "onConnectionSuspended(): attempting to connect");
			GooglePlayGameServices.mGoogleApiClient.connect();
		}
	
	}

}
