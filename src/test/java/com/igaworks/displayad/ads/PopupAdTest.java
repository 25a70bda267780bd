/*
 * Tests PopupAd. requestPopup shows a PopupDialog with the spot's first campaign. Clicking its
 * tagged title sends the impression request for that campaign, and Close reports "closed". A loop
 * over three spots checks that each reports exactly one failure code.
 */
package com.igaworks.displayad.ads;

import android.app.Dialog;

import com.igaworks.displayad.activity.PopupDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PopupAdTest extends AdTestBase {

    private void request(String spotKey) {
        PopupAd popup = new PopupAd(activity);
        popup.setListener(heard);
        popup.requestPopup(activity, spotKey);
    }

    @Test
    public void showsTheFirstCampaignTracksItAndReportsClose() throws Exception {
        request("popup");
        idleUntil(() -> heard.has("success"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PopupDialog && dialog.isShowing());
        // The popup spot's AdTag appears in brackets before the title, which gives the text "[AD]
        // p".
        assertTrue(click(dialog.getWindow().getDecorView(), "[AD] p"));
        idleUntil(() -> asked("/DA/Tracking/TrackingService.svc/Impression?campaign=p") == 1);
        assertTrue(click(dialog.getWindow().getDecorView(), "Close"));
        idleUntil(() -> heard.has("closed"));
        assertEquals(asList("success", "closed"), heard.events);
    }

    @Test
    public void reportsTheFailureCodes() throws Exception {
        // An unknown spot gives 1001, the banner spot with no popup campaigns gives 5002, and the
        // blank spot gives 200.
        for (String[] c : new String[][] {{"nowhere", "failed 1001"}, {"banner", "failed 5002"}, {"blank", "failed 200"}}) {
            heard.events.clear();
            request(c[0]);
            idleUntil(() -> !heard.events.isEmpty());
            assertEquals(c[0], singletonList(c[1]), heard.events);
        }
    }
}
