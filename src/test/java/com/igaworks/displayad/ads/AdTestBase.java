/*
 * Shared setup and helpers for the display-ad tests. Before each test it writes the spot table and
 * an image into a temporary folder, starts an AdServer on them, clears the SDK singletons and
 * builds a resumed activity; after each test it stops the server. Tests start ads through the
 * helpers, then wait on the main looper with idleUntil or idleUntilAnswered. They check what the
 * server was asked with asked and what listeners reported with the Heard recorder. The helpers
 * depend on the state startServer leaves, so they only work after that @Before method has run.
 */
package com.igaworks.displayad.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.interfaces.*;
import com.igaworks.displayad.view.BannerContainerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import adserver.AdServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the ad server stand-in on the spots below, an activity, and fresh SDK singletons. The
 * library runs in a plain Application, not the game's (whose crash handler exits the JVM).
 */
@Config(application = Application.class)
public abstract class AdTestBase {
    static String campaign(String name) {
        return "{'Title':'" + name + "','Images':['http://api.example/files/ad.png'],'LinkUrl':'https://ad.example/" + name
                + "','TrackingUrl':'http://api.example/DA/Tracking/TrackingService.svc/Impression?campaign=" + name + "'}";
    }

    /**
     * Spot table keyed by spot key, with one spot per path through the SDK. rotate lists two
     * networks and allows AdMob; reload asks again on refresh; dry has networks but no campaigns;
     * empty is an empty object; blank is an empty string; popup, inter and ending hold campaigns
     * under their own ad-type keys. The single quotes become double quotes only at the end, which
     * works because no campaign name contains a quote.
     */
    static final String SPOTS = ("{'banner':{'Networks':['IGAW'],'banner':[" + campaign("b") + "]},"
            + "'rotate':{'Networks':['IGAW','AdMob'],'AllowedNetworks':['AdMob'],'RefreshInterval':30,'banner':[" + campaign("r") + "]},"
            + "'reload':{'Networks':['IGAW'],'RefreshInterval':30,'ReloadOnRefresh':true,'banner':[" + campaign("l") + "]},"
            + "'dry':{'Networks':['IGAW'],'RefreshInterval':30},'empty':{},'blank':'',"
            + "'popup':{'AdTag':'AD','popup':[" + campaign("p") + "]},"
            + "'inter':{'interstitial':[" + campaign("i") + "]},"
            + "'ending':{'ending_portrait':[" + campaign("port") + "],'ending_landscape':[" + campaign("land") + "]}}")
            .replace('\'', '"');

    /**
     * The rule gives every test a new folder and deletes it afterwards, so spot files never carry
     * over between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    protected AdServer server;
    protected Activity activity;
    /**
     * JUnit builds a new test instance for every test, so the recorder starts empty each time;
     * tests that loop over cases clear it themselves.
     */
    protected final Heard heard = new Heard();

    @Before
    public void startServer() throws Exception {
        File spots = folder.newFile("spots.json");
        Files.write(spots.toPath(), SPOTS.getBytes("UTF-8"));
        // An 8x4 RGB PNG with the same file name as the campaigns' image URL; the banner test
        // waits until its drawable is set.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", folder.newFile("ad.png"));
        server = AdServer.start(spots);
        // Static singletons outlive a single test, so they are cleared to force managers to be
        // built again against this test's server and activity.
        AdSpotManager.instance = null;
        SdkManager.instance = null;
        // setup() takes the activity through create, start and resume, so views can be attached as
        // in a running app.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until done holds (at most 10 s), as work from other threads ends there. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a 50 ms sleep followed by a looper idle make up the 10 s limit. The
        // condition is checked before each round, so a condition that is already true returns with
        // no sleep.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that became true during the last idle still passes here; otherwise the test
        // fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Until no ad request thread is running and their answers have been handed on. */
    protected static void idleUntilAnswered() throws InterruptedException {
        // Request threads are found by the simple class name HttpRequestThread, so the wait covers
        // requests started anywhere in the SDK, not only those of one ad.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getSimpleName().equals("HttpRequestThread")));
        // The extra idle runs any message a request thread posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected BannerContainerView container;

    /** As an app starts a banner: its container in a LinearLayout, then BannerAd. */
    protected BannerAd startBanner(String spotKey) {
        // Each call replaces the container field, so later checks of children or visibility see
        // the most recent banner.
        container = new BannerContainerView(activity);
        LinearLayout screen = new LinearLayout(activity);
        screen.addView(container);
        // The container is placed in the activity's content before the banner starts, the same
        // order an app's layout would give.
        activity.setContentView(screen);
        BannerAd banner = new BannerAd(activity);
        banner.setContainer(container);
        // The listener is set before startBanner, so a failure reported during the start is also
        // recorded.
        banner.setListener(heard);
        banner.startBanner(spotKey);
        return banner;
    }

    protected long asked(String what) {
        // Counts the recorded request strings that contain the fragment. Callers end a spot key
        // with "&" so that, for example, "spotkey=reload&" cannot match a longer key.
        return server.requests().stream().filter(r -> r.contains(what)).count();
    }

    /** Clicks the first view under root that shows this text; false when there is none. */
    protected static boolean click(View root, String text) {
        // The match is on the exact text. The || true returns true even when the view has no click
        // listener, because finding the text is what counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick() || true;
        // The search is depth-first, taking children in order. Since the loop condition checks
        // instanceof, a plain View that is not the target returns false at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Records what every kind of ad listener hears. */
    public static class Heard implements IBannerEventCallbackListener, IPopupEventCallbackListener,
            IInterstitialEventCallbackListener, InterstitialCallback, IEndingAdEventCallbackListener,
            IEndingAdResultCallbackListener {
        /**
         * Events are kept in arrival order. Several listener kinds record the same words, such as
         * "success" and "closed", so a test reads them knowing which ad it started.
         */
        public final List<String> events = new ArrayList<String>();

        /**
         * Tests use contains, so the check passes as soon as one matching event exists, however
         * many follow.
         */
        boolean has(String event) { return events.contains(event); }
        public void OnBannerAdReceiveSuccess() { events.add("success"); }
        /**
         * Each failure adds the numeric code from getErrorCode() to the event, such as "failed
         * 5002", and tests compare against that text.
         */
        public void OnBannerAdReceiveFailed(DAErrorCode e) { events.add("failed " + e.getErrorCode()); }
        public void OnPopupAdClosed() { events.add("closed"); }
        public void OnPopupAdReceiveSuccess() { events.add("success"); }
        public void OnPopupAdReceiveFailed(DAErrorCode e) { events.add("failed " + e.getErrorCode()); }
        public void OnInterstitialClosed() { events.add("closed"); }
        public void OnInterstitialReceiveSuccess() { events.add("success"); }
        public void OnInterstitialReceiveFailed(DAErrorCode e) { events.add("failed " + e.getErrorCode()); }
        public void onLoaded() { events.add("loaded"); }
        public void onLoadFailed(DAErrorCode e) { events.add("load failed " + e.getErrorCode()); }
        public void onShown() { events.add("shown"); }
        public void onShowFailed(DAErrorCode e) { events.add("show failed " + e.getErrorCode()); }
        public void onClosed() { events.add("closed"); }
        /**
         * Records the flag as "exit true" or "exit false", which the ending-ad tests assert in
         * order after "showed".
         */
        public void OnBtnClickListener(boolean exit) { events.add("exit " + exit); }
        public void OnEndingAdShowed() { events.add("showed"); }
        public void OnEndingAdFailedToShow() { events.add("failed to show"); }
    }
}
