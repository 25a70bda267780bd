/*
 * Calls NativeHelper's static helpers directly after start() and checks each one against device
 * state set through Robolectric shadows: connectivity, telephony, accounts, Wi-Fi, package
 * metadata, locale, push registration and the file system. Each test sets the shadowed state
 * first, so the helper sees it on its next call.
 */
package com.pridetra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.pridetra.ext.NativeHelper;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import rocks.sggames.ironstorm.google.R;

/** The NativeHelper calls of the script layer. */
public class NativeHelperTest extends AppTest {
    @Test
    public void deviceAndAppQueries() throws Exception {
        start();
        assertEquals(1, NativeHelper.networkReachable());
        // With no active network, reachability drops from 1 to 0.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, NativeHelper.networkReachable());
        assertEquals("1.0", NativeHelper.getVersionName());
        assertEquals(1, NativeHelper.getVersionCode());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no SIM operator set the result is SIM_TYPE_NOCARD; once an operator is set, the
        // result is SIM_ followed by the operator.
        assertEquals("SIM_TYPE_NOCARD", NativeHelper.getSimType());
        shadowOf(tm).setSimOperator("46000");
        shadowOf(tm).setLine1Number("5550100");
        assertEquals("SIM_46000", NativeHelper.getSimType());
        assertEquals("5550100", NativeHelper.getPhoneNumber());
        // Only the com.google account's name is returned, followed by ';'; the com.game account is
        // left out.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("Player One", "com.game"));
        assertEquals("ann@example.com;", NativeHelper.getMailAddress());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertFalse(NativeHelper.isWifiEnabled());
        // getResId resolves a name either from an R class by reflection or from a package, a type
        // and a name.
        assertEquals(R.drawable.icon, NativeHelper.getResId(R.drawable.class, "icon"));
        assertEquals(R.string.app_name, NativeHelper.getResId(app.getPackageName(), "string", "app_name"));
        NativeHelper.setValue("k", "v");
        assertEquals("v", NativeHelper.getValue("k"));
        // A missing key reads as an empty string, not null.
        assertEquals("", NativeHelper.getValue("none"));
    }

    @Test
    public void metaDataStringOrNumber() throws Exception {
        start();
        // Clears NativeHelper's static metaData field so the next getMetaData reads the package
        // info again and sees the GameId added below.
        Field cache = NativeHelper.class.getDeclaredField("metaData");
        cache.setAccessible(true);
        cache.set(null, null);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("GameId", 7);
        assertEquals("GooglePlay", NativeHelper.getMetaData("ChannelName"));
        // Integer metadata comes back as its decimal string, so putInt 7 reads as "7".
        assertEquals("7", NativeHelper.getMetaData("GameId"));
    }

    @Test
    public void openUrlOnlyForAUrl() {
        start();
        // An empty string starts nothing; a URL opens a VIEW intent whose only flag is NO_HISTORY.
        NativeHelper.openUrl("");
        assertNull(shadowOf(app).getNextStartedActivity());
        NativeHelper.openUrl("https://example.com/news");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.com/news"), view.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, view.getFlags());
    }

    @Test
    public void registerPushNullSessionAndStar() {
        start();
        // A null session returns an empty token and registers nothing.
        assertEquals("", NativeHelper.registerPush(null));
        String token = NativeHelper.registerPush("s1");
        assertFalse(token.isEmpty());
        // Registration completes after idle(), when isXGPushRegisted turns true; a later session
        // gets the same token back.
        idle();
        assertTrue(app.isXGPushRegisted);
        assertEquals(token, NativeHelper.registerPush("s2"));
        // A session of "*" unregisters: it returns an empty string and clears both the flag and
        // the stored token.
        assertEquals("", NativeHelper.registerPush("*"));
        assertFalse(app.isXGPushRegisted);
        assertNull(XGPushConfig.getToken(app));
    }

    @Test
    public void languageSplitsChinese() {
        // The default locale is shared by the whole JVM, so the finally block restores it for
        // later tests.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh-CN", NativeHelper.getLanguage());
            // Chinese is split by country: only CN gives zh-CN, while Hong Kong or no country
            // gives zh-TW. Other languages give the bare language code.
            Locale.setDefault(new Locale("zh", "HK"));
            assertEquals("zh-TW", NativeHelper.getLanguage());
            Locale.setDefault(new Locale("zh"));
            assertEquals("zh-TW", NativeHelper.getLanguage());
            Locale.setDefault(Locale.KOREA);
            assertEquals("ko", NativeHelper.getLanguage());
            assertEquals("KR", NativeHelper.getCountry());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void filesAndDigest() throws Exception {
        start();
        File dir = new File(app.getFilesDir(), "a/b/c");
        // createDir makes each missing parent, here a, b and c, in one call.
        assertTrue(NativeHelper.createDir(dir.getPath()));
        assertTrue(dir.isDirectory());
        // md5 returns lowercase hex; this is the standard MD5 digest of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NativeHelper.md5("abc"));
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // saveBitmap writes the named file into the given folder and returns the written file's
        // path; a null name returns an empty string.
        assertTrue(new File(NativeHelper.saveBitmap("x.png", bmp, 60, "snap")).isFile());
        assertEquals("", NativeHelper.saveBitmap(null, bmp, 60, "snap"));
        // Before external storage is marked mounted, the cache is filesDir/head, with a .nomedia
        // file so media scanners skip it.
        File head = new File(app.getFilesDir(), "head");
        assertEquals(head.getPath(), NativeHelper.getImageCachePath());
        assertTrue(new File(head, ".nomedia").exists());
        // Once storage is mounted, the cache moves to external storage under
        // data/data/<package>/head.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getCanonicalPath()
                + "/data/data/rocks.sggames.ironstorm.google/head", NativeHelper.getImageCachePath());
    }
}
