/*
 * Runs under Robolectric as a JUnit test. It starts an ad server on the spots.json resource,
 * builds an activity whose layout holds a banner container, and requests a banner for spot
 * banner-main and a popup for spot popup-start. Listener calls are collected in heard. The test
 * waits until both listeners have answered and the banner image is set, prints the image's size,
 * closes the popup dialog, and finally lists the requests the server received.
 */
package adexample;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igaworks.displayad.ads.BannerAd;
import com.igaworks.displayad.ads.PopupAd;
import com.igaworks.displayad.common.DAErrorCode;
import com.igaworks.displayad.interfaces.IBannerEventCallbackListener;
import com.igaworks.displayad.interfaces.IPopupEventCallbackListener;
import com.igaworks.displayad.view.BannerContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The display-ad library's short example: an activity asks the ad server stand-in (serving
 * spots.json) for a banner and a popup, and prints what the listeners hear.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // a plain app, not the game's
public class AdExample {
    /**
     * Listener lines in order of arrival; the idleUntil conditions read it.
     */
    private final List<String> heard = new ArrayList<String>();

    private void hear(String what) {
        heard.add(what);
        System.out.println("listener: " + what);
    }

    /**
     * Polls up to 200 times, 50 ms apart, so about 10 seconds at most. Each round runs the main
     * looper's queued tasks, so posted work such as setting a loaded image can happen. It returns
     * without error when time runs out.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bannerAndPopup() throws Exception {
        AdServer server = AdServer.start(new File(AdExample.class.getResource("/adexample/spots.json").toURI()));
        try {
            // setup takes the activity through create, start and resume, so it can show views and
            // dialogs.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BannerContainerView container = new BannerContainerView(activity);
            LinearLayout screen = new LinearLayout(activity); // BannerAd sizes the container with LinearLayout params
            screen.addView(container);
            activity.setContentView(screen);

            BannerAd banner = new BannerAd(activity);
            banner.setContainer(container);
            banner.setListener(new IBannerEventCallbackListener() {
                public void OnBannerAdReceiveSuccess() { hear("banner received"); }
                public void OnBannerAdReceiveFailed(DAErrorCode error) { hear("banner failed " + error.getErrorCode()); }
            });
            banner.startBanner("banner-main");

            PopupAd popup = new PopupAd(activity);
            popup.setListener(new IPopupEventCallbackListener() {
                public void OnPopupAdClosed() { hear("popup closed"); }
                public void OnPopupAdReceiveSuccess() { hear("popup received"); }
                public void OnPopupAdReceiveFailed(DAErrorCode error) { hear("popup failed " + error.getErrorCode()); }
            });
            popup.requestPopup(activity, "popup-start");

            // The image is checked on its own, because the banner listener can hear success before
            // the image, fetched on another thread, is set.
            idleUntil(() -> heard.size() >= 2 && container.getChildCount() > 0
                    && ((ImageView) container.getChildAt(0)).getDrawable() != null);
            ImageView image = (ImageView) container.getChildAt(0);
            System.out.println("banner container shows a " + image.getDrawable().getIntrinsicWidth() + "x"
                    + image.getDrawable().getIntrinsicHeight() + " image");

            // The popup's dialog is the latest one shown.
            Dialog shown = ShadowDialog.getLatestDialog();
            System.out.println("popup dialog showing: " + shown.isShowing() + "; closing it");
            shown.dismiss();
            // Dismissing the dialog should reach the popup listener as popup closed; this waits
            // for it.
            idleUntil(() -> heard.contains("popup closed"));
            banner.destroy();

            System.out.println("the ad server was asked:");
            for (String request : server.requests()) {
                System.out.println("  " + request);
            }
        } finally {
            // Stopping in finally shuts the server down even when a step above throws.
            server.stop();
        }
    }
}
