/*
 * Bridges the game's native layer to Android through static calls that all reach the app via the
 * AppMainUI singleton. It covers device, locale and network queries, app meta-data and version
 * lookups, system-settings storage, push registration, restart and exit, dialogs, file helpers and
 * picture pickers. The invoke overloads pack up to five strings into a Bundle and post it to
 * AppMainUI.theMsgHandler, so work is handed over as messages rather than run in the caller. Most
 * queries catch exceptions and return an empty string, zero or a default instead of throwing.
 * Shared state is the static fields: metaData is cached on the first getMetaData call, and
 * checkSys fills the sys* fields.
 */
package com.pridetra.ext;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.igaworks.IgawCommon;
import com.pridetra.AppMainUI;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import rocks.sggames.ironstorm.google.R;

public class NativeHelper {
	/**
	 * Returned as-is by getSystemInfo; no method in this class assigns it, so it is null unless
	 * set from elsewhere.
	 */
	public static String strSysInfo = null;
	/**
	 * Application meta-data bundle, loaded once by getMetaData and reused by every later lookup.
	 */
	private static Bundle metaData = null;
	/**
	 * The sys* fields hold whole build.prop lines, key included, as found by checkSys; they are
	 * null before checkSys runs or after it fails.
	 */
	public static String sysMODEL = null;
	public static String sysPRODUCT = null;
	public static String sysFINGERPRINT = null;
	/**
	 * Request codes passed to startActivityForResult by the picker methods, so the returned result
	 * can be matched to the request that produced it.
	 */
	public static final int CHOOSE_PICTURE = 2016080202;
	public static final int CLIP_PICTURE = 2016080203;
	public static final int TAKE_PICTURE = 2016080201;
	
	
	// 获取系统信息
	public static String getSystemInfo()
	{
		return strSysInfo;
	}

	// 打开第三方浏览器链接地址
	public static void openUrl(String strUrl) {
		// A null or empty URL does nothing; NO_HISTORY keeps the viewer activity out of the back
		// stack once the user leaves it.
		if (!TextUtils.isEmpty(strUrl)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			AppMainUI.getInstance().startActivity(intent);
		}
	}

	// 网络状态
	public static int networkReachable() {
		// Returns 1 or 0 rather than a boolean; if the lookup throws, bRet stays false and the
		// network is reported unreachable.
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) AppMainUI
					.getInstance().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (netInfo == null) {
				bRet = false;
			}

			else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			log("Fail to check network status", e);
		}
		log("NetWork reachable : " + bRet);
		return bRet ? 1 : 0;
	}

	/**
	 * Without a handler the message is dropped silently; Message.obtain takes a pooled message
	 * bound to the handler.
	 */
	public static void sendMessage(int what, Object obj) {
		if (AppMainUI.theMsgHandler != null) {
			Message msg = Message.obtain(AppMainUI.theMsgHandler, what, obj);
			AppMainUI.theMsgHandler.sendMessage(msg);
		}
	}

	public static void invoke(int nCode) {
		if (AppMainUI.theMsgHandler != null) {
			AppMainUI.theMsgHandler.sendEmptyMessage(nCode);
		}
	}

	/**
	 * Receivers read "count" to learn how many msgN keys follow; e.g. invoke(7, "a", "b") posts
	 * what=7 with {count=2, msg1="a", msg2="b"}.
	 */
	public static void invoke(int nCode, String strMsg1) {
		Bundle data = new Bundle();
		data.putInt("count", 1);
		data.putString("msg1", strMsg1);
		sendMessage(nCode, data);
	}

	public static void invoke(int nCode, String strMsg1, String strMsg2) {
		Bundle data = new Bundle();
		data.putInt("count", 2);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		sendMessage(nCode, data);
	}

	public static void invoke(int nCode, String strMsg1, String strMsg2,
			String strMsg3) {
		Bundle data = new Bundle();
		data.putInt("count", 3);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		sendMessage(nCode, data);
	}

	public static void invoke(int nCode, String strMsg1, String strMsg2,
			String strMsg3, String strMsg4) {
		Bundle data = new Bundle();
		data.putInt("count", 4);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		data.putString("msg4", strMsg4);
		sendMessage(nCode, data);
	}

	public static void invoke(int nCode, String strMsg1, String strMsg2,
			String strMsg3, String strMsg4, String strMsg5) {
		Bundle data = new Bundle();
		data.putInt("count", 5);
		data.putString("msg1", strMsg1);
		data.putString("msg2", strMsg2);
		data.putString("msg3", strMsg3);
		data.putString("msg4", strMsg4);
		data.putString("msg5", strMsg5);
		sendMessage(nCode, data);
	}

	/**
	 * Reads ActivityThread's private mActivities map by reflection and finishes every paused or
	 * stopped activity, leaving the resumed one to the caller. Because one try wraps the whole
	 * loop, the first reflection failure ends the walk silently, leaving the remaining activities
	 * untouched.
	 */
	private static void closeActivities() {
		try {
			Log.d("debug", "closeActivities");
			Class<?> activityThreadClass = Class
					.forName("android.app.ActivityThread");
			Method currentActivityThreadMethod = activityThreadClass
					.getMethod("currentActivityThread", new Class[] {});
			Object currentActivityThread = currentActivityThreadMethod.invoke(
					activityThreadClass, new Object[] {});
			Field activitiesField = activityThreadClass
					.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map<?, ?> activities = (Map<?, ?>) activitiesField
					.get(currentActivityThread);
			for (Iterator<?> iterator = activities.entrySet().iterator(); iterator
					.hasNext();) {
				Map.Entry<?, ?> theEntry = (Map.Entry<?, ?>) iterator
						.next();
				Object theEntryValue = theEntry.getValue();
				Class<?> recordClass = null;
				// The record class is looked up again for each entry; the search picks whichever
				// nested class is named ActivityRecord or ActivityClientRecord.
				Class<?>[] declaredClasses = activityThreadClass
						.getDeclaredClasses();
				for (Class<?> cla : declaredClasses) {
					if (cla.getSimpleName().equals("ActivityRecord")
							|| cla.getSimpleName().equals("ActivityClientRecord")) {
						recordClass = cla;
						break;
					}
				}
				Field pausedField = recordClass.getDeclaredField("paused");
				pausedField.setAccessible(true);
				boolean paused = pausedField.getBoolean(theEntryValue);
				Field stoppedField = recordClass.getDeclaredField("stopped");
				stoppedField.setAccessible(true);
				boolean stopped = stoppedField.getBoolean(theEntryValue);
				// Only background activities are finished here; restart and exitApp deal with the
				// foreground one themselves.
				if (paused || stopped) {
					Field activityField = recordClass
							.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity theActivity = (Activity) activityField
							.get(theEntryValue);
					Log.d("debug", "finish:" + theActivity.toString());
					theActivity.finish();
				}

			}

		} catch (Exception e) {
		}
	}

	/**
	 * Finishes background activities, then relaunches the package's launcher intent and ends the
	 * current process so the game starts over in a fresh one.
	 */
	public static void restart() {
		Log.d("debug", "restart");
		closeActivities();

		Context theContext = AppMainUI.getInstance();
		if (theContext != null) {
			Intent theIntent = theContext.getPackageManager()
					.getLaunchIntentForPackage(theContext.getPackageName());
			// This fallback value makes the new-task branch the default.
			int nVersion = 11; // Android 3
			try {
				nVersion = Integer.valueOf(Build.VERSION.SDK_INT);
			} catch (Exception e) {
			}
			if (nVersion >= 11) {
				// CLEAR_TASK only takes effect together with NEW_TASK; the pair discards the old
				// task so the relaunched activity becomes its root.
				theIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				theContext.startActivity(theIntent);
				// The start request is already with the system, so the launch goes ahead in a new
				// process after this one is killed.
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				ActivityManager am = (ActivityManager) theContext
						.getSystemService(Activity.ACTIVITY_SERVICE);
				// Below API 11 the package is restarted through ActivityManager instead of
				// relaunching an intent.
				am.restartPackage(theContext.getPackageName());
			}

			Log.d("debug", "----------------reload-----------------");
		}
	}

	/**
	 * Errors while finishing activities are swallowed so that the process kill and System.exit
	 * always run.
	 */
	public static void exitApp() {
		try {
			Log.d("debug", "exitApp");
			closeActivities();
			AppMainUI.getInstance().finish();
		} catch (Exception e) {
		}

		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	// 注册腾讯推送
	public static String registerPush(String sessionId) {
		String result;
		if (sessionId == null) {
			result = "";
		} else {
			AppMainUI theAppMainUI = AppMainUI.getInstance();
			if (sessionId.equals("*")) {
				XGPushManager.unregisterPush(theAppMainUI
						.getApplicationContext());
				theAppMainUI.isXGPushRegisted = false;
				result = "";
			} else if (theAppMainUI.isXGPushRegisted) {
				log("XGPushManager 已经注册成功，设备token为：" + theAppMainUI.tokenXGPush);
				result = theAppMainUI.tokenXGPush;
			} else {
				XGPushManager.registerPush(theAppMainUI.getApplicationContext(),
						sessionId, new XGIOperateCallback() {
							@Override
							public void onFail(Object data, int errCode,
									String msg) {
								log("XGPushManager 注册失败，错误码："
										+ errCode + ", 错误信息：" + msg + " with " + sessionId);
							}

							@Override
							public void onSuccess(Object data, int flag) {
								log("XGPushManager 注册成功，设备token为："
										+ data);
								// A non-empty token replaces the cached one, but a success marks
								// the app registered even when the token is empty.
								String token = data.toString();
								if (!TextUtils.isEmpty(token)) {
									theAppMainUI.tokenXGPush = token;
								}
								theAppMainUI.isXGPushRegisted = true;
							}
						});
				// Until the callback has stored a token, the locally stored one from XGPushConfig
				// is used if it is non-empty.
				if (TextUtils.isEmpty(theAppMainUI.tokenXGPush)) {
					String token = XGPushConfig.getToken(theAppMainUI);
					if (!TextUtils.isEmpty(token)) {
						theAppMainUI.tokenXGPush = token;
					}
				}
				log("XGPushManager.token:" + theAppMainUI.tokenXGPush);

				result = theAppMainUI.tokenXGPush;
			}
		}
		return result;
	}
	
	// 获得国家地区
	public static String getCountry() {
		String strCountry = Locale.getDefault().getCountry();
		log("Country is " + strCountry);
		return strCountry;
	}

	// 获得语言
	public static String getLanguage() {
		// Chinese locales are reduced to two tags: zh with country CN gives "zh-CN", while zh with
		// HK, TW or an empty country ("zh-") gives "zh-TW". Other languages return the bare code,
		// e.g. "en".
		String strLang = Locale.getDefault().getLanguage();
		if (strLang.equals("zh")) { // 中文
			strLang += "-" + Locale.getDefault().getCountry();
			if (!strLang.equals("zh-CN")) {
				strLang = "zh-TW"; // 非大陆地区使用繁体中文
			}
		}

		log("Language is " + strLang);
		return strLang;
	}
	
	// 获取IMEI
	public static String getIMEI() {
		// Any failure, including a denied permission, is caught, and a null or empty id becomes
		// "".
		AppMainUI theContext = AppMainUI.getInstance();
		String ret = null;
		try {
			TelephonyManager tm = (TelephonyManager) theContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(ret)) {
			ret = "";
		}
		return ret;
	}
	
	// 获取AndroidID
	public static String getAndroidId() {
		// A null or empty ANDROID_ID and any exception both yield "".
		AppMainUI theContext = AppMainUI.getInstance();
		String ret = null;
		try {
			ret = Settings.Secure.getString(theContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {

		}
		if (TextUtils.isEmpty(ret)) {
			ret = "";
		}
		return ret;
	}

	// 获取MAC Address
	public static String getMacAddress() {
		// Each step may be missing; any null along the chain or any exception ends with "".
		AppMainUI theContext = AppMainUI.getInstance();
		String ret = null;
		try {
			WifiManager wifiMgr = (WifiManager) theContext
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr != null) {
				WifiInfo info = wifiMgr.getConnectionInfo();
				if (info != null) {
					ret = info.getMacAddress();
				}
			}
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(ret)) {
			ret = "";
		}

		return ret;
	}

	// 获取设备名称
	public static String getDeviceName() {
		String ret = Build.MODEL;
		log("DeviceName is " + ret);
		return ret;
	}

	// 获取设备版本
	public static String getDeviceVersion() {
		String ret = Build.VERSION.RELEASE;
		log("DeviceVersion is " + ret);
		return ret;
	}

	// 获取应用的meta-data配置
	public static String getMetaData(String metaKey) {
		String value;
		try {
			if (null == metaData) {
				AppMainUI theActivity = AppMainUI.getInstance();
				ApplicationInfo appInfo = theActivity.getPackageManager()
						.getApplicationInfo(theActivity.getPackageName(),
								PackageManager.GET_META_DATA);
				metaData = appInfo.metaData;
			}
			value = metaData.getString(metaKey);
			// 读取数值
			if (value == null) {
				int nValue = metaData.getInt(metaKey, 0);
				if (nValue != 0) {
					value = String.valueOf(nValue);
				}

			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	/**
	 * Writes to Settings.System; failures such as a missing write permission are only logged, so
	 * callers cannot tell whether the value was stored.
	 */
	public static void setValue(String key, String value) {
		try {
			Settings.System.putString(AppMainUI.getInstance()
					.getContentResolver(), key, value);
		} catch (Exception e) {
			log(e);
		}
	}

	/**
	 * A missing key and any failure both return "", so an empty stored value looks the same as an
	 * absent one.
	 */
	public static String getValue(String key) {
		String value;
		try {
			value = Settings.System.getString(AppMainUI.getInstance()
					.getContentResolver(), key);
			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			log(e);
			value = "";
		}
		return value;
	}

	// 判断是否开启wifi
	public static boolean isWifiEnabled() {
		// When the state cannot be read, Wi-Fi is reported as enabled.
		boolean result;
		try {
			WifiManager wm = (WifiManager) AppMainUI.getInstance()
					.getSystemService(Context.WIFI_SERVICE);
			result = wm.isWifiEnabled();
		} catch (Exception e) {
			log(e);
			result = true;
		}
		return result;
	}

	// 获取SIM卡的类型（SIM_xxxxx,SIM_TYPE_NOCARD）
	public static String getSimType() {
		TelephonyManager phoneManager = (TelephonyManager) AppMainUI
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneManager != null) {
			String simCode = phoneManager.getSimOperator();
			if (!TextUtils.isEmpty(simCode)) {
				return "SIM_" + simCode;
			}
		}
		return "SIM_TYPE_NOCARD";
	}

	/**
	 * Returns the SSID string as the platform reports it, or "" when there is no manager or
	 * connection info.
	 */
	public static String getWifiApnName() {
		String ssid;
		WifiManager wifiMgr = (WifiManager) AppMainUI.getInstance()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null) {
			WifiInfo info = wifiMgr.getConnectionInfo();
			if (info != null) {
				ssid = info.getSSID();
			} else {
				ssid = "";
			}
		} else {
			ssid = "";
		}

		return ssid;
	}

	// 获取版本号
	public static String getVersionName() {
		String versionName;
		try {
			String pName = AppMainUI.getInstance().getPackageName();
			PackageInfo pinfo = AppMainUI.getInstance().getPackageManager()
					.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			// Any lookup failure returns "" for the name and 0 for the code in getVersionCode
			// below.
			versionName = pinfo.versionName;
			log("VersionName:" + versionName);
		} catch (Exception e) {
			log(e);
			versionName = "";
		}
		return versionName;
	}

	// 获取版本code
	public static int getVersionCode() {
		int versionCode;
		try {
			String pName = AppMainUI.getInstance().getPackageName();
			PackageInfo pinfo = AppMainUI.getInstance().getPackageManager()
					.getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS);
			versionCode = pinfo.versionCode;
			log("VersionCode:" + versionCode);
		} catch (Exception e) {
			log(e);
			versionCode = 0;
		}
		return versionCode;
	}

	// get phone number
	public static String getPhoneNumber() {
		// Unlike the other getters, this has no try/catch, so exceptions reach the caller and the
		// platform's value, null included, is returned unchanged.
		TelephonyManager telManager = (TelephonyManager) AppMainUI
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}

	public static String getMailAddress() {
		StringBuilder sb = new StringBuilder();
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(AppMainUI.getInstance());
		Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
			String possibleEmail = account.name;
			if (emailPattern.matcher(possibleEmail).matches()) {
				String accountName = account.name;
				String accountType = account.type;
				sb.append(account.name);
				sb.append(";");
				Log.d("debug", "name:" + accountName + ", type:" + accountType);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a public static int field by reflection; the object passed to get is ignored for
	 * static fields. A missing field throws to the caller.
	 */
	public static int getResId(Class<?> resClass, String strField)
			throws Exception {
		Field field = resClass.getField(strField);
		int retId = (Integer) (field.get(resClass));
		return retId;
	}

	public static int getResId(String strPackageName, String strType,
			String strField) throws Exception {
		// Builds the nested class name, e.g. ("com.example", "drawable", "icon") reads
		// com.example.R$drawable.icon.
		Class<?> typeRes = Class.forName(strPackageName + ".R$" + strType);
		Field field = typeRes.getField(strField);
		int retId = (Integer) (field.get(typeRes));
		return retId;
	}

	/**
	 * e.getMessage may be null; log(String) skips null and empty text, so such exceptions leave no
	 * trace.
	 */
	public static void log(String msg, Exception e) {
		if (msg != null) {
			Log.d("debug", msg);
		}

		if (e != null) {
			log(e.getMessage());
		}
	}

	public static void log(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Log.d("debug", msg);
		}

	}

	public static void log(Exception e) {
		if (e != null) {
			log(e.getMessage());
		}
	}

	// 读取系统配置信息文件
	public static void checkSys() {
		try {
			String encoding = "ASCII";
			File file = new File("/system/build.prop");
			if (file.isFile() && file.exists()) {
				InputStreamReader reader = new InputStreamReader(
						new FileInputStream(file), encoding);
				BufferedReader bufferedReader = new BufferedReader(reader);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					if (lineTxt.indexOf(".product.model=") > 0) {
						sysMODEL = lineTxt;
					} else if (lineTxt.indexOf(".build.fingerprint=") > 0) {
						sysFINGERPRINT = lineTxt;
					} else if (lineTxt.indexOf(".product.name=") > 0) {
						sysPRODUCT = lineTxt;
					}
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			sysMODEL = null;
			sysPRODUCT = null;
			sysFINGERPRINT = null;
		}
		return;
	}

	// 弹出退出确认对话框
	public static void showAlertDialog(String strTitle, String strMsg,
			String btnOK, String btnCancel) {
		try {
			IgawCommon.endSession();
			AppMainUI theMainUI = AppMainUI.getInstance();
			AlertDialog dlg = new AlertDialog.Builder(theMainUI).create();
			dlg.setIcon(R.drawable.icon);
			if (!TextUtils.isEmpty(strTitle)) {
				dlg.setTitle(strTitle);
			} else {
				PackageManager pm = theMainUI.getPackageManager();
				String appName = theMainUI.getApplicationInfo().loadLabel(pm)
						.toString();
				dlg.setTitle(appName);
			}

			dlg.setMessage(strMsg);
			if (!TextUtils.isEmpty(btnOK)) {
				dlg.setButton(DialogInterface.BUTTON_POSITIVE, btnOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AppMainUI theAppMainUI = AppMainUI
										.getInstance();
								theAppMainUI.finish();
								android.os.Process
										.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						});
			}

			if (!TextUtils.isEmpty(btnCancel)) {
				dlg.setButton(DialogInterface.BUTTON_NEGATIVE, btnCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								IgawCommon.startSession(AppMainUI
										.getInstance());
							}
						});
			}
			dlg.show();
		} catch (Exception e) {
		}
	}

	// 关闭指定进程
	public static void killOtherApp(Context context, String killPkg) {
		// Kills at most one process: the first one named killPkg that is not this process and not
		// a system app. The >= FOREGROUND test admits foreground and every less important level.
		// Entries whose lookup throws are skipped.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am
				.getRunningAppProcesses();
		final int thisPid = android.os.Process.myPid();

		int nSize = processes.size();
		for (int i = 0; i < nSize; i++) {
			try {
				ActivityManager.RunningAppProcessInfo runInfo = processes.get(i);
				String pkgName = runInfo.processName;
				int importance = runInfo.importance;
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(pkgName,
								PackageManager.GET_UNINSTALLED_PACKAGES
										| PackageManager.GET_DISABLED_COMPONENTS);
				if (importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& sdkVersion > 8 && runInfo.pid != thisPid
						&& pkgName.equals(killPkg)
						&& (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					am.killBackgroundProcesses(pkgName);
					Log.v("debug", "kill : " + pkgName + " , " + importance);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	// 创建目录
	public static boolean createDir(String filePath) {
		// Rebuilds the path one segment at a time, always from "/". For "/a/b", split gives ["",
		// "a", "b"] and builds "/", "//a", "//a/b", which File treats as /a and /a/b. A relative
		// "a/b" is created as "/a/b". Returns false at the first mkdir failure, and true if the
		// path already exists.
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			String[] aDirs = filePath.split("/");
			StringBuffer strDir = new StringBuffer();
			for (int i = 0; i < aDirs.length; i++) {
				fileDir = new File(strDir.append("/").append(aDirs[i])
						.toString());
				if (!fileDir.exists()) {
					if (!fileDir.mkdir()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Produces 32 lowercase hex digits from the UTF-8 bytes; any failure, including null input,
	 * returns "".
	 */
	public static String md5(String input) {
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(input.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Pads single-digit bytes, e.g. 0x0a becomes "0a" rather than "a", keeping every
				// byte two characters wide.
				if ((b & 0xFF) < 0x10) {
					hex.append("0");
				}
				hex.append(Integer.toHexString(b & 0xFF));
			}
			result = hex.toString();
		} catch (Exception ex) {
		}
		return result;
	}

	// 存储图片到本地文件
	public static String saveBitmap(String filename, Bitmap bmp, int quality,
			String folder) {
		String result = "";
		if (filename != null && bmp != null && folder != null) {
			File fileDir = new File(AppMainUI.getInstance().getFilesDir(),
					folder);
			createDir(fileDir.getAbsolutePath());
			FileOutputStream outStream = null;
			File fileFullPath = null;
			try {
				fileFullPath = new File(fileDir, filename);
				outStream = new FileOutputStream(fileFullPath);
				if (outStream != null) {
					// PNG is lossless, so Bitmap.compress ignores the quality argument for this
					// format.
					bmp.compress(Bitmap.CompressFormat.PNG, quality, outStream);
					outStream.close();
					outStream = null;
				}
			} catch (Exception e) {
				log(e);
			} finally {
				if (outStream != null) {
					try {
						outStream.close();
					} catch (Exception e) {
						log(e);
					}
				}
			}
			result = fileFullPath == null ? "" : fileFullPath.getAbsolutePath();
		}
		return result;
	}
	
	// 判断是否支持照相
	private static boolean checkCameraHardware() {
		return AppMainUI
				.getInstance()
				.getApplicationContext()
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * The camera writes its image to tmpCamera.jpg at the external storage root, and the result
	 * arrives tagged TAKE_PICTURE. Devices without a camera fall through to the album picker.
	 */
	public static void showPicturePickerByCamera() {
		if (checkCameraHardware()) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "tmpCamera.jpg"));
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			AppMainUI.getInstance().startActivityForResult(openCameraIntent,
					TAKE_PICTURE);
		} else {
			showPicturePickerByAlbum();
		}
	}

	public static void showPicturePickerByAlbum() {
		int version = Build.VERSION.SDK_INT;
		Intent openAlbumIntent;
		if (version >= 19) {
			openAlbumIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		openAlbumIntent.setType("image/*");
		AppMainUI.getInstance().startActivityForResult(openAlbumIntent,
				CHOOSE_PICTURE);
	}

	/* 文件读取 start */
	public static String getImageCachePath() {
		String path = getSDcardPath();
		if (path == null) {
			File file = AppMainUI.getInstance().getFilesDir();
			path = file.getAbsolutePath() + File.separator + "head";
		} else {
			path = path + File.separator + "data" + File.separator + "data"
					+ File.separator + AppMainUI.getInstance().getPackageName()
					+ File.separator + "head";
		}
		createDir(path);
		File nomedia = new File(path, ".nomedia");
		if (!nomedia.exists()) {
			nomedia.mkdir();
		}
		log(path);
		return path;
	}

	/**
	 * Returns the canonical external storage path, or null when storage is not mounted or the path
	 * cannot be resolved.
	 */
	public static String getSDcardPath() {
		String path = null;
		try {
			if (isAvaiableSDcard()) {
				File sdFile = Environment.getExternalStorageDirectory();
				path = sdFile.getCanonicalPath();
			}
		} catch (Exception e) {
			log(e);
		}
		return path;
	}

	public static boolean isAvaiableSDcard() {
		boolean result;
		try {
			String sdCardState = Environment.getExternalStorageState();
			// Only the MEDIA_MOUNTED state counts as available; read-only and every other state
			// return false.
			result = Environment.MEDIA_MOUNTED.equals(sdCardState);
		} catch (Exception e) {
			log(e);
			result = false;
		}
		return result;
	}
}
