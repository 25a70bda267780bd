/*
 * Tests both ways into InterstitialAdController. showInterstitialAd requests and shows in one call
 * and reports through the IInterstitialEventCallbackListener methods. loadIgawInterstitialAd
 * followed by showIgawInterstitialAd splits loading from showing and reports through
 * InterstitialCallback. Both paths are closed through the dialog's Close text.
 */
package com.igaworks.displayad.ads;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdControllerTest extends AdTestBase {

    private void close() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Searches the whole decor view, since the Close text can sit anywhere in the dialog.
        assertTrue(click(dialog.getWindow().getDecorView(), "Close"));
        idleUntil(() -> heard.has("closed"));
    }

    @Test
    public void showInterstitialAdShowsTheCampaignAndReportsClose() throws Exception {
        InterstitialAdController ad = new InterstitialAdController(activity);
        ad.setEventListener(heard);
        ad.showInterstitialAd("inter");
        idleUntil(() -> heard.has("success"));
        close();
        assertEquals(asList("success", "closed"), heard.events);

        // The same controller is reused after closing, so the unknown spot's failure becomes the
        // third event.
        ad.showInterstitialAd("nowhere");
        idleUntil(() -> heard.events.size() == 3);
        assertEquals("failed 1001", heard.events.get(2));
    }

    @Test
    public void loadThenShowReachTheCallback() throws Exception {
        InterstitialAdController ad = new InterstitialAdController(activity);
        ad.loadIgawInterstitialAd(activity, "nowhere", heard);
        idleUntil(() -> heard.has("load failed 1001"));
        ad.loadIgawInterstitialAd(activity, "inter", heard);
        idleUntil(() -> heard.has("loaded"));
        ad.showIgawInterstitialAd(activity, "inter");
        close();
        // A second show with no new load fails with 5002, because each load allows only one show.
        ad.showIgawInterstitialAd(activity, "inter"); // shown once a load
        assertEquals(asList("load failed 1001", "loaded", "shown", "closed", "show failed 5002"), heard.events);
    }
}
