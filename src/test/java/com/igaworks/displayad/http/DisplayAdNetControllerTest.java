/*
 * Tests DisplayAdNetController directly. It checks how answers from HttpRequestThread reach
 * listeners keyed by request type, that the listener map is capped at 16, and that
 * openWithRedirects follows HTTP redirects. Answers are delivered on the main looper, so each
 * request is followed by idleUntilAnswered before the check.
 */
package com.igaworks.displayad.http;

import com.igaworks.displayad.ads.AdTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdNetControllerTest extends AdTestBase {

    @Test
    public void aKeyedListenerHearsOnceThenAnswersGoToAllListeners() throws Exception {
        DisplayAdNetController net = new DisplayAdNetController(activity);
        List<String> banner = new ArrayList<String>(), tracking = new ArrayList<String>();
        // Type 1 with spot key "banner"; the listener records the type, spot and failed flag.
        net.requestCampaign(1, null, "banner", (type, answer, spot, failed) -> banner.add(type + " " + spot + " " + failed));
        net.sendTracking(6, "http://api.example/DA/Tracking/TrackingService.svc/Impression?campaign=x",
                (type, answer, spot, failed) -> tracking.add(type + " " + spot));
        idleUntilAnswered();
        assertEquals(asList("1 banner false"), banner);
        // The tracking request's own answer does not reach the tracking listener.
        assertEquals(Collections.emptyList(), tracking); // tracking answers are not handed on
        // After answering, the type-1 listener is removed from the map and only key 6 is left, so
        // a listener registered with a request hears once.
        assertEquals(Collections.singleton(6), net.listeners.keySet());

        // A bare thread of type 1 when no type-1 listener is registered: its answer reaches the
        // remaining tracking listener, and the removed banner listener stays at one entry.
        new HttpRequestThread(net, 1, "http://api.example/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ?qrstr=",
                null, "banner").start();
        idleUntilAnswered();
        assertEquals(1, banner.size());
        assertEquals(asList("1 banner"), tracking);
    }

    @Test
    public void aRequestThatFailsBeforeConnectingIsStillAnswered() throws Exception {
        DisplayAdNetController net = new DisplayAdNetController(activity);
        List<String> heard = new ArrayList<String>();
        net.registerListener(1, (type, answer, spot, failed) -> heard.add(type + " " + spot + " [" + answer + "]"));
        // A URL without a scheme fails before any connection is made, but the listener is still
        // called, with no answer text.
        new HttpRequestThread(net, 1, "no-scheme?qrstr=", null, "banner").start(); // a malformed URL
        idleUntilAnswered();
        assertEquals(asList("1 banner []"), heard);
    }

    @Test
    public void keepsSixteenListenersDroppingTheOldest() {
        DisplayAdNetController net = new DisplayAdNetController(activity);
        // Registers 20 codes, 100 to 119. The map keeps 16 of them, dropping 100 to 103, so in
        // insertion order the first key left is 104.
        for (int code = 100; code < 120; code++) {
            net.registerListener(code, (type, answer, spot, failed) -> { });
        }
        assertEquals(16, net.listeners.size());
        assertEquals(104, (int) net.listeners.keySet().iterator().next());
    }

    @Test
    public void followsAtMostFiveHttpRedirects() throws Exception {
        List<String> opened = new ArrayList<String>();
        // paths redirect to /end, except /end itself, /loop to itself and /ftp out of http
        URLStreamHandler fake = new URLStreamHandler() {
            protected URLConnection openConnection(URL u) {
                opened.add(u.getPath());
                String path = u.getPath();
                // /end answers 200 with no Location, /loop points to itself, /ftp points to a
                // non-http URL, and every other path points to /end.
                String next = path.equals("/end") ? null : path.equals("/loop") ? "/loop" : path.equals("/ftp") ? "ftp://x/y" : "/end";
                return new HttpURLConnection(u) {
                    public int getResponseCode() { return next == null ? 200 : 302; }
                    public String getHeaderField(String name) { return "Location".equals(name) ? next : null; }
                    public InputStream getInputStream() { return new ByteArrayInputStream(path.getBytes()); }
                    public void connect() { }
                    public void disconnect() { }
                    public boolean usingProxy() { return false; }
                };
            }
        };
        DisplayAdNetController net = new DisplayAdNetController(activity);
        // /start returns 302 to /end, which returns 200, so exactly two connections are opened and
        // a connection is returned.
        assertNotNull(net.openWithRedirects(new URL(null, "http://x/start", fake).openConnection()));
        assertEquals(asList("/start", "/end"), opened);
        opened.clear();
        // A self-redirect is opened six times, the first request plus five redirects, and then
        // null is returned.
        assertNull(net.openWithRedirects(new URL(null, "http://x/loop", fake).openConnection()));
        assertEquals(6, opened.size());
        // A redirect to an ftp URL is not followed, and null is returned.
        assertNull(net.openWithRedirects(new URL(null, "http://x/ftp", fake).openConnection()));
    }
}
