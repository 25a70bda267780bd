/*
 * Wraps Facebook login for the game. initSdk must run first: it starts the SDK and registers one
 * login callback on a shared CallbackManager. After that, signIn starts a read-permission login,
 * and a successful result is passed to the JavaScript engine on the GL thread. The query methods
 * read the SDK's current access token and treat a missing or expired token as signed out, and
 * signOut clears the login through the LoginManager.
 */
package com.pridetra.ext;

import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.pridetra.AppMainUI;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class FacebookSdkImpl 
{	
	/**
	 * Holds the manager that the login callback is registered on; stays null until initSdk runs.
	 */
	public static CallbackManager mHelper = null;
	
	public static void initSdk(final AppMainUI theAppMainUI)
	{
		FacebookSdk.sdkInitialize(theAppMainUI.getApplicationContext());

		String strId = FacebookSdk.getApplicationId();

		// When the SDK has no application id configured, a fixed id is set and an install event is
		// published with that id.
		if (TextUtils.isEmpty(strId)) 
		{
			FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
			FacebookSdk.publishInstallAsync(theAppMainUI, "YOUR_FACEBOOK_APP_ID");
		}
		
		// The signature is only logged; nothing else reads it.
		final String signatures = FacebookSdk.getApplicationSignature(theAppMainUI.getApplicationContext());
		NativeHelper.log("signatures : " + signatures);

		
		// Must exist before registerCallback, because login results reach the callback through
		// this manager.
		mHelper = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mHelper, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) 
			{
				final AccessToken accessToken = loginResult.getAccessToken();
				if (accessToken != null && !accessToken.isExpired()) 
				{
					final String token = accessToken.getToken();
					final String userId = accessToken.getUserId();
					NativeHelper.log("in LoginResult, accessToken received");

					// The script call runs on the GL thread, and the id and token are captured as
					// finals so the Runnable can read them.
					AppMainUI.getInstance().runOnGLThread(new Runnable() {public void run() {

						try {
						Cocos2dxJavascriptJavaBridge.evalString("JoyE.SDKManager.Facebook.LoginResult(\"" 
								+ userId + "\", \"" + token + "\");");
						}catch (Exception e) {
							NativeHelper.log(e);
						}	
					
					}});
				} else {
					NativeHelper.log("in LoginResult, accessToken.isExpired");
				}
			}

			@Override
			public void onCancel() 
			{
				NativeHelper.log("FB.Login.onCancel");
				// Reuses the Google Play error text for CANCELED, so a cancelled Facebook login
				// shows "The connection was canceled."
				String errMsg = GooglePlayGameServices.getErrorMessage(ConnectionResult.CANCELED);
				Toast.makeText(AppMainUI.getInstance(), errMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException exception) 
			{
				NativeHelper.log("FB.Login.onError");
				if (exception != null)
				{
					Toast.makeText(AppMainUI.getInstance(), exception.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});	

	}
	
	/**
	 * Returns the token text, or an empty string when there is no token or it has expired;
	 * getUserID and isSignedIn use the same check.
	 */
	public static String getAccessToken()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) 
		{
			return accessToken.getToken();
		}
		return "";
	}
	
	public static String getUserID()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) 
		{
			return accessToken.getUserId();
		}
		return "";
	}
	
	/**
	 * Reports the token check as 1 or 0 instead of a boolean.
	 */
	public static int isSignedIn()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) 
		{
			return 1;
		}
		return 0;
	}
	
	public static void signIn()
	{
		AppMainUI theAppMainUI = AppMainUI.getInstance();
		// The outcome arrives later in the callback registered by initSdk, not as a return value
		// here.
		LoginManager.getInstance().logInWithReadPermissions(theAppMainUI, Arrays.asList(
				  "public_profile", "user_friends", "email"));
	}
	
	public static void signOut()
	{
		LoginManager.getInstance().logOut();
	}
}
