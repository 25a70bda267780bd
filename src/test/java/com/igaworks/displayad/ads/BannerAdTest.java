/*
 * Drives BannerAd against the test server and checks the listener events and the requests it
 * sends. One test follows a banner from request to loaded image to the link it opens. Another
 * plays each failing spot, plus an unreachable proxy, and expects exactly one failure event each.
 * The third moves the main looper clock forward by the refresh interval to watch the banner rotate
 * networks, stop on a dry spot and request again on a reload spot.
 */
package com.igaworks.displayad.ads;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAdTest extends AdTestBase {

    @Test
    public void showsTheSpotsCampaignInTheContainerAndOpensItsLink() throws Exception {
        startBanner("banner");
        // Waiting for a non-null drawable covers the image download too, not only the success
        // callback.
        idleUntil(() -> heard.has("success") && container.getChildCount() == 1
                && ((ImageView) container.getChildAt(0)).getDrawable() != null);
        assertEquals(1, asked("GetBannerCampaignBEQ?spotkey=banner&"));
        // Clicking the ad image starts an activity whose data is the campaign's LinkUrl.
        container.getChildAt(0).performClick();
        assertEquals("https://ad.example/b", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void reportsTheFailureCodes() throws Exception {
        // the server's own code, an empty answer, a network without campaigns, a spot without any
        String[][] cases = {{"nowhere", "failed 1001"}, {"blank", "failed 200"}, {"dry", "failed 5002"}, {"empty", "failed 5002"}};
        for (String[] c : cases) {
            // Every case starts a new banner with a cleared recorder, so the single-element list
            // proves each spot reports exactly one event.
            heard.events.clear();
            startBanner(c[0]);
            idleUntilAnswered();
            idleUntil(() -> !heard.events.isEmpty());
            assertEquals(c[0], singletonList(c[1]), heard.events);
        }
        // container holds the last case's banner, the empty spot, and is hidden after it fails.
        assertEquals(View.GONE, container.getVisibility());

        // no answer at all: nothing listens on the proxy's port
        ServerSocket closed = new ServerSocket(0);
        // Port 0 binds a free port, which is closed before the request, so nothing answers there
        // and the banner reports 5000.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        heard.events.clear();
        startBanner("banner");
        idleUntil(() -> !heard.events.isEmpty());
        assertEquals(singletonList("failed 5000"), heard.events);
    }

    @Test
    public void rotatesNetworksOnRefreshAndStopsAfterARoundOfFailures() throws Exception {
        BannerAd banner = startBanner("rotate");
        idleUntil(() -> heard.has("success"));
        // Advances the clock by 30 s, the RefreshInterval of the rotate, dry and reload spots, so
        // exactly one refresh comes due.
        refresh();
        idleUntil(() -> heard.events.size() == 2);
        // After one refresh, adIndex moves from 0 to 1, the second of the spot's two networks.
        assertEquals(1, banner.adIndex); // AdMob is allowed, so it shows the spot's campaign too
        refresh();
        idleUntil(() -> heard.events.size() == 3);
        // The second refresh wraps adIndex back to 0 over the two listed networks.
        assertEquals(0, banner.adIndex);
        // Rotating through both networks reused the first answer: the campaign was requested only
        // once.
        assertEquals(1, asked("GetBannerCampaignBEQ"));
        banner.destroy();

        heard.events.clear();
        BannerAd dry = startBanner("dry");
        idleUntil(() -> heard.has("failed 5002"));
        refresh();
        // refresh() idles the looper itself, so the second failure is already recorded without
        // another wait.
        assertEquals(asList("failed 5002", "failed 5002"), heard.events);
        // After one round of failures on its only network, the dry banner stops running.
        assertFalse(dry.running);

        startBanner("reload");
        // The first request is counted before waiting for the answer, so the later count of 2 can
        // only come from the refresh.
        idleUntil(() -> asked("spotkey=reload&") == 1);
        idleUntilAnswered();
        refresh();
        // ReloadOnRefresh makes the refresh send a second campaign request for the spot.
        idleUntil(() -> asked("spotkey=reload&") == 2);
    }

    private static void refresh() {
        // idleFor moves the paused main looper clock and runs every message that comes due during
        // those 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }
}
