/*
 * Hosts a Cocos2d-x game and connects it to third-party SDKs. onCreate keeps the screen on, stores
 * a weak static reference to itself, configures push, and records the push token. It then packs
 * device details into a JSON string in NativeHelper.strSysInfo, after which it starts game
 * services and billing. Lifecycle callbacks forward session start and stop to the push, analytics
 * and event SDKs. onActivityResult offers each result to Play Games, billing, Facebook and then
 * the photo flow, in that order. The photo flow runs camera or gallery, then a square crop, then a
 * Base64 JPEG passed to a native upload method.
 */
package com.pridetra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.android.inapp.GooglePurchase;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.pridetra.ext.FacebookSdkImpl;
import com.pridetra.ext.GooglePlayGameServices;
import com.pridetra.ext.InvokeHandler;
import com.pridetra.ext.NativeHelper;
import com.naver.glink.android.sdk.Glink;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class AppMainUI extends Cocos2dxActivity
{
	/**
	 * A single handler shared by the whole process, created when the class loads. It exists before
	 * any activity instance.
	 */
	public static final InvokeHandler theMsgHandler = new InvokeHandler();
    /**
     * A weak reference, so static access through getInstance does not keep a destroyed activity in
     * memory.
     */
    private static WeakReference<AppMainUI> self = null;
    /**
     * Stays null until initSDK runs and is cleared again in onDestroy, so callers must handle
     * null.
     */
    public static AppEventsLogger logger = null;
    /**
     * Empty until onCreate reads a non-empty push token.
     */
    public String tokenXGPush = "";
    public boolean isXGPushRegisted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NativeHelper.log("new AppMainUI");
        String thePackageName = getPackageName();
        NativeHelper.killOtherApp(this, thePackageName);

		//禁止屏幕变黑
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//初始化
		self = new WeakReference<AppMainUI>(this);

        //XG Push
		XGPushConfig.enableDebug(this, false);
		XGPushConfig.setAccessId(this, 0L /* YOUR_XG_ACCESS_ID */);
		XGPushConfig.setAccessKey(this, "YOUR_XG_ACCESS_KEY");
        // Starts the push service explicitly only on platform API level 10 and below.
        if (Build.VERSION.SDK_INT <=10){
            Context context=getApplicationContext();
            Intent service=new Intent(context,XGPushService.class);
            context.startService(service);//注销或退出程序的时候，请将此service Stop
        }
        // The token has to be read before initCocos2dx runs so that it can go into the system-info
        // JSON. When it is empty, the tokenXGPush key is left out.
        String token = XGPushConfig.getToken(this);
        if (! TextUtils.isEmpty(token)) {
            tokenXGPush = token;
        }

	    initCocos2dx();
        //Google Play Game Service API
        GooglePlayGameServices.initGameServices(this);
        //GooglePurchase
        GooglePurchase.initIAB();
	}

    /**
     * Initialises Facebook before creating the event logger. It also initialises the analytics and
     * live-ops SDKs, fetches any deferred app link, and sets up the forum widget with a screenshot
     * callback.
     */
    public void initSDK() {
        FacebookSdkImpl.initSdk(this);
        logger = AppEventsLogger.newLogger(this);

        IgawCommon.startApplication(this);
        String thePlayerID = NativeHelper.getValue("ww3.saved.machinecode");
        String mChannelName = NativeHelper.getMetaData("ChannelName");
        // Both values must be non-empty before a user ID is set. The ID is a plain concatenation:
        // a saved code "abc" with channel "gp" gives "abcgp". The popup-resource request is made
        // only in that case, while live-ops initialisation below always runs.
        if (!TextUtils.isEmpty(thePlayerID) && !TextUtils.isEmpty(mChannelName)){
            IgawCommon.setUserId(thePlayerID + mChannelName);
            IgawLiveOps.requestPopupResource(this, new LiveOpsPopupResourceEventListener() {
                @Override
                public void onReceiveResource(boolean isReceive) {
                    Log.d("liveops","isReceivePopupResource? :: " + isReceive );
                }
            });
            NativeHelper.log("Igaw.setUserId & requestPopupResource");
        }
      
        IgawLiveOps.initialize(this);

        // D-Link
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // appLinkData is null when there is no deferred link. Any exception while
                        // reading the bundle, parsing the URL or starting the view activity is
                        // logged and not rethrown.
                        if (appLinkData != null) {
                            try {
                                Bundle bundle = appLinkData.getArgumentBundle();
                                String deeplink = bundle.getString("com.facebook.platform.APPLINK_NATIVE_URL");
                                // The referral URL is recorded before the deep link is opened, so
                                // it is stored even if no app can handle the link.
                                IgawCommon.setReferralUrl(AppMainUI.this, deeplink);

                                // open the deep link
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.addCategory(Intent.CATEGORY_BROWSABLE);
                                i.setData(Uri.parse(deeplink));
                                startActivity(i);
                            } catch (Exception e) {
                                NativeHelper.log(e);
                            }
                        }
                    }
                });

        Glink.init("YOUR_GLINK_CLIENT_ID","YOUR_GLINK_CLIENT_SECRET",0 /* YOUR_GLINK_CAFE_ID */);
        Glink.setOnWidgetScreenshotClickListener(new Glink.OnWidgetScreenshotClickListener() {
            //回调函数
            @Override
            public void onScreenshotClick() {
                // Saves a capture of the current screen and hands its file path to the widget's
                // image-writing screen.
                String fn = captureScreen();
                Glink.startImageWrite(AppMainUI.this, 0, "", "", fn);
            }
        });
    }

    /**
     * Builds the JSON in a local object and assigns NativeHelper.strSysInfo only at the end. If
     * any step throws, the exception is logged and strSysInfo does not receive a partial result.
     */
    private void initCocos2dx() {
        try {
            NativeHelper.checkSys();

            JSONObject retObject = new JSONObject();
            retObject.put("FINGERPRINT", NativeHelper.sysFINGERPRINT);
            retObject.put("MODEL", NativeHelper.sysMODEL);
            retObject.put("PRODUCT", NativeHelper.sysPRODUCT);
            retObject.put("PackageName", getPackageName());
            retObject.put("VersionCode", NativeHelper.getVersionCode());
            retObject.put("VersionName", NativeHelper.getVersionName());
            retObject.put("BuildSerial", Build.SERIAL);
            // The same API level is stored under both "SDK" and "SDK_INT".
            retObject.put("SDK", Build.VERSION.SDK_INT);
            retObject.put("IMEI", NativeHelper.getIMEI());
            retObject.put("AndroidId", NativeHelper.getAndroidId());
            retObject.put("MacAddress", NativeHelper.getMacAddress());
            retObject.put("DeviceName", NativeHelper.getDeviceName());
            retObject.put("DeviceVersion", NativeHelper.getDeviceVersion());
            retObject.put("Country", NativeHelper.getCountry());
            retObject.put("Language", NativeHelper.getLanguage());
            retObject.put("Mail", NativeHelper.getMailAddress());
            retObject.put("SimType", NativeHelper.getSimType());
            retObject.put("WifiApn", NativeHelper.getWifiApnName());
            retObject.put("ChannelName", NativeHelper.getMetaData("ChannelName"));
            retObject.put("SDK_INT", Build.VERSION.SDK_INT);
            // Available system memory in bytes at the time of the call.
            retObject.put("Memory", getMemoryInfo());
            retObject.put("ImageCache", NativeHelper.getImageCachePath());

            if (! TextUtils.isEmpty(tokenXGPush))
                retObject.put("tokenXGPush", tokenXGPush);
            // The install referrer is added only when a saved value exists.
            String refStr = NativeHelper.getValue("psreferrer");
            if (! TextUtils.isEmpty(refStr))
                retObject.put("referrer", refStr);
            NativeHelper.strSysInfo = retObject.toString();
            NativeHelper.log(NativeHelper.strSysInfo);
        } catch (Exception e) {
            NativeHelper.log(e);
        }
    }
    /**
     * Returns ActivityManager.MemoryInfo.availMem, the free memory in bytes. The value is sampled
     * once, when the system info is built.
     */
    private long getMemoryInfo() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();//创建一个内存信息对象
        am.getMemoryInfo(mi);//把内存信息设置给mi这个对象
        return mi.availMem;
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// AppMainUI should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

    public static AppMainUI getInstance() {
       // Returns null before the first onCreate, after onDestroy, or once the activity has been
       // garbage-collected.
       return self == null ? null : self.get();
    }

	@Override
	protected void onResume() {
		super.onResume();
        Log.d("debug","----------------onResume-----------------");
        //X Push
        XGPushManager.onActivityStarted(this);

        // igaworks
        IgawCommon.startSession(this);
        // igaworks liveops
        IgawLiveOps.resume(this);
        //Facebook log
        AppEventsLogger.activateApp(this);

        // Runs billing setup again whenever no billing helper exists when the activity resumes.
        if(GooglePurchase.mHelper == null){
            GooglePurchase.initIAB();
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
        Log.d("debug","----------------onPause-----------------");
        // X Push
        XGPushManager.onActivityStoped(this);
        // igaworks
        IgawCommon.endSession();
        //Facebook log
        AppEventsLogger.deactivateApp(this);
    }


	@Override
	protected void onDestroy() {
        Log.d("debug","----------------onDestroy-----------------");
		super.onDestroy();
        GooglePurchase.dispose();
		// Clearing the reference makes getInstance return null from now on.
		self = null;
        logger = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
        Log.d("debug","----------------onNewIntent-----------------");
		super.onNewIntent(intent);
        // default response
        setIntent(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        Log.d("debug", "onActivityResult, request:" + requestCode + ", result:" + resultCode);
        // Each handler is tried only if the ones before it did not claim the result. The base
        // Activity receives the result only when all four handlers decline it.
        boolean handled = GooglePlayGameServices.handleActivityResult(requestCode, resultCode, data);
        Log.d("debug", "GooglePlayGameServices.onActivityResult:" + handled + " with " + requestCode);
        // If the PlayGames Api didn't handle the request,
        // we pass it to the Google Play Billing Api for handling.
        if (!handled && GooglePurchase.mHelper != null) {
            handled = GooglePurchase.mHelper.handleActivityResult(requestCode, resultCode, data);
            Log.d("debug", "GooglePurchase.onActivityResult:" + handled + " with " + requestCode);
        }

        //Facebook
        if (!handled && FacebookSdkImpl.mHelper != null){
            handled = FacebookSdkImpl.mHelper.onActivityResult(requestCode, resultCode, data);
            Log.d("debug", "FacebookSdkImpl.onActivityResult:" + handled + " with " + requestCode);
        }

        if(!handled){
            handled = onPhotoSelect(requestCode, resultCode, data);
        }

        if (!handled) {
            Log.d("debug", "At last, call Activity.onActivityResult with " + requestCode);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The three request codes chain: a camera or gallery result starts a crop with code
     * CLIP_PICTURE, whose result is then saved. Results other than RESULT_OK are never claimed.
     */
    protected boolean onPhotoSelect(int requestCode, int resultCode, Intent data){
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case NativeHelper.TAKE_PICTURE: // 调用相机拍照
                    // The camera picture is read from this fixed file in the root of external
                    // storage.
                    File phone = new File(Environment.getExternalStorageDirectory(),"tmpCamera.jpg");
                    Uri imageUri = Uri.fromFile(phone);
                    doPhotoZoom(imageUri,NativeHelper.CLIP_PICTURE);
                    return true;
                case NativeHelper.CHOOSE_PICTURE: // 调用相册得到的照片
                    // This case claims the result even when the intent or its URI is missing, so
                    // such a result is dropped without starting a crop.
                    if(data != null) {
                        Uri originalUri = data.getData();
                        if(originalUri != null) {
                            doPhotoZoom(originalUri,NativeHelper.CLIP_PICTURE);
                        }
                    }
                    return true;
                case NativeHelper.CLIP_PICTURE: // 保存图片
                    if(data != null) {
                        // The crop result carries the bitmap inline, because doPhotoZoom asks for
                        // return-data.
                        doPhotoSave(data);
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Does nothing when the intent has no extras or no "data" bitmap. Otherwise it compresses the
     * bitmap to JPEG at quality 85 and Base64-encodes it with DEFAULT flags, which insert line
     * breaks. The string is passed with the upload URL and auth value from InvokeHandler to the
     * native submitUserHead.
     */
    public void doPhotoSave(Intent data){
        Bundle extras = data.getExtras();
        if (extras != null){
            Bitmap bmp = data.getParcelableExtra("data");
            if(bmp != null) {
                ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
                // 压缩图片
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, imgStream);
                //转换为网络数据的文件格式
                String strImage = Base64.encodeToString(imgStream.toByteArray(), Base64.DEFAULT);
                //做上传图片的网络请求
                this.submitUserHead(InvokeHandler.upLoadHeadImageUrl, InvokeHandler.upLoadHeadImageAuth, strImage);
            }
        }
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to 144 by 144 and returned as a bitmap in the
     * result. resValue becomes the request code that onPhotoSelect receives back. If no crop
     * activity exists, the exception is logged and no result arrives.
     */
    public void doPhotoZoom(Uri uri, int resValue){
        try {
            // 裁剪图片意图
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            // 裁剪框的比例，1：1
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // 裁剪后输出图片的尺寸大小
            intent.putExtra("outputX", 144);
            intent.putExtra("outputY", 144);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, resValue);
        }catch (Exception e ){
            NativeHelper.log(e);
        }
    }

    /**
     * Draws the decor view into a bitmap whose height is reduced by the status bar height. For
     * example, a view 1920 high with the frame top at 72 gives a bitmap 1848 high. The draw is
     * shifted up by that height, so this trims the status bar at the top. Returns the saved file path.
     */
    public String captureScreen(){
        Rect frame = new Rect();
        View cv = this.getWindow().getDecorView();
        cv.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        Bitmap bmp = Bitmap.createBitmap(cv.getWidth(),cv.getHeight() - statusBarHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.translate(0, -statusBarHeight);
        cv.draw(canvas);
        // A random UUID file name, so successive captures do not overwrite each other.
        final String uuid = UUID.randomUUID().toString();
        String strFullPath = NativeHelper.saveBitmap(uuid + ".png", bmp, 60, "snap");
        // The bitmap is recycled only after it has been saved, and it must not be used after this
        // line.
        bmp.recycle();
        return strFullPath;
    }

    /**
     * Implemented in native code. It receives the Base64 image built in doPhotoSave.
     */
    public native void submitUserHead(String aRemoteUrl, String paramAuthorization, String paramImage);


}
