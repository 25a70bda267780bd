/*
 * Tests EndingAdController. preload asks the server once for each orientation. showEndingAd then
 * opens an EndingAdDialog with the campaign for the device's orientation, or, for a spot without
 * ending campaigns, reports the failure and shows an exit alert. Tests tap the ad image and then
 * Exit, Cancel or the alert's positive button, and check the event order and the requests that
 * follow.
 */
package com.igaworks.displayad.ads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.igaworks.displayad.activity.EndingAdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EndingAdControllerTest extends AdTestBase {

    /**
     * Returns only after both orientation requests have been sent and every request thread has
     * ended, so showEndingAd finds the answers already loaded.
     */
    private EndingAdController preload(String spotKey) throws InterruptedException {
        EndingAdController ending = new EndingAdController(activity);
        ending.setEventListener(heard);
        ending.setResultListener(heard);
        ending.preload(spotKey);
        idleUntil(() -> asked("orientation=portrait") == 1 && asked("orientation=landscape") == 1);
        idleUntilAnswered();
        return ending;
    }

    /** Shows the ad, taps its image and checks the link it opens; gives the dialog's content. */
    private ViewGroup showAndTap(String link, boolean defaultUX) throws InterruptedException {
        // The third argument is the defaultUX flag; the configuration qualifier, not the call,
        // decides whether the portrait or landscape campaign is shown.
        preload("ending").showEndingAd(activity, "ending", defaultUX);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EndingAdDialog && dialog.isShowing());
        // The first child of the dialog's content root is the ad box, and the box's first child is
        // the image that gets clicked.
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        box.getChildAt(0).performClick();
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        return box;
    }

    @Test
    public void showsThePortraitAdAndExits() throws Exception {
        assertTrue(click(showAndTap("https://ad.example/port", false), "Exit"));
        // Exit reports "exit true" after "showed" and dismisses the dialog.
        assertEquals(asList("showed", "exit true"), heard.events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsTheLandscapeAdAndStaysToLoadAgain() throws Exception {
        // Under the "land" qualifier the landscape campaign's link opens, and Cancel reports "exit
        // false".
        assertTrue(click(showAndTap("https://ad.example/land", true), "Cancel"));
        assertEquals(asList("showed", "exit false"), heard.events);
        // After Cancel, the controller asks for the landscape campaign a second time.
        idleUntil(() -> asked("orientation=landscape") == 2);
    }

    @Test
    public void withoutAdsReportsFailureAsksWhetherToExitAndSendsTheReport() throws Exception {
        // The banner spot has no ending campaigns, so showing it fails.
        preload("banner").showEndingAd(activity, "banner", false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(alert).getMessage().toString());
        assertEquals("Game", shadowOf(alert).getTitle().toString());
        // The failure is also reported to the server, once, for this spot.
        idleUntil(() -> asked("ReportEndingScreenFailBEQ?spotkey=banner&") == 1);
        // Only after the alert's positive button is clicked does "exit true" follow "failed to
        // show".
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> heard.has("exit true"));
        assertEquals(asList("failed to show", "exit true"), heard.events);
    }
}
