/*
 * Checks AdSpotManager under Robolectric with helpers from AdTestBase. One test checks that a spot
 * fetched once is reused by a second banner start. The other checks how a saved answer's network
 * lists and campaigns are read per spot and ad type.
 */
package com.igaworks.displayad.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdSpotManagerTest extends AdTestBase {

    @Test
    public void aSavedSpotIsShownWithoutAskingTheServerAgain() throws Exception {
        startBanner("banner");
        idleUntil(() -> heard.has("success"));
        startBanner("banner");
        // The second start should answer without a new request and leave one view in the
        // container.
        idleUntil(() -> heard.events.size() == 2 && container.getChildCount() == 1);
        assertEquals(1, asked("GetBannerCampaignBEQ"));
        assertTrue(AdSpotManager.getInstance(activity).isInitialized("banner"));
        assertFalse(AdSpotManager.getInstance(activity).isInitialized("popup"));
    }

    @Test
    public void keepsAllowedOrBundledNetworksAndFallsBackToIgaw() {
        AdSpotManager spots = AdSpotManager.getInstance(activity);
        String json = "{'Result':true,'Networks':['IGAW','AdMob','Cauly','Nobody'],'AllowedNetworks':['Cauly'],'Campaigns':[{}]}";
        // Single quotes let the JSON sit in a Java string; they become double quotes before
        // saving.
        spots.saveSpot("s", json.replace('\'', '"'));
        spots.setSpotKey("Banner", "s");
        // IGAW and Cauly are kept in their Networks order, while AdMob and Nobody are dropped.
        assertEquals(asList("IGAW", "Cauly"), spots.getSpot("s").getNetworks());
        assertTrue(spots.isNetworkAllowed("IGAW", "s"));
        assertTrue(spots.isNetworkAllowed("Cauly", "s"));
        assertFalse(spots.isNetworkAllowed("AdMob", "s"));
        assertEquals("Cauly", spots.getNetworkName("s", 1));
        // Index 2, past the two kept names, and an unknown spot both give IGAW.
        assertEquals("IGAW", spots.getNetworkName("s", 2));
        assertEquals("IGAW", spots.getNetworkName("unknown", 0));

        // each ad type reads its own list of campaigns
        assertTrue(spots.hasAds("s", "Banner"));
        assertFalse(spots.hasAds("s", "Interstitial"));
        spots.saveSpot("t", json.replace('\'', '"'));
        spots.setSpotKey("Interstitial", "t");
        assertTrue(spots.hasAds("t", "Interstitial"));
        assertFalse(spots.hasAds("t", "Banner"));
    }
}
