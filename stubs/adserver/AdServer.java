// Stand-in for the display-ad server, the api.example host that DisplayAdNetController's fixed
// URLs name. It runs on 127.0.0.1 and start() points this JVM's http connections at it as their
// proxy (http.proxyHost/http.proxyPort). It answers campaign requests from a JSON file of spots,
// answers tracking and report requests, serves the files beside the spots file under /files/,
// and records each request it was asked (path and decoded query).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The spots file maps each spot key to its settings (Networks, AllowedNetworks, RefreshInterval,
 * ReloadOnRefresh, AdTag), handed on as they are, and its campaign lists by request type:
 * banner, interstitial, popup, ending_portrait, ending_landscape. A spot given as a string is
 * answered with that string as it is. An unknown spot key gets {"Result":false,"ErrorCode":1001}.
 */
public class AdServer {
    public static final int UNKNOWN_SPOT = 1001;
    private static final String[] TYPES = {"banner", "interstitial", "popup", "ending_portrait", "ending_landscape"};

    private final HttpServer server;
    private final File folder;
    private final JSONObject spots;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private AdServer(File spotsFile) throws Exception {
        folder = spotsFile.getAbsoluteFile().getParentFile();
        spots = new JSONObject(new String(Files.readAllBytes(spotsFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free port and makes it this JVM's http proxy. */
    public static AdServer start(File spotsFile) throws Exception {
        AdServer adServer = new AdServer(spotsFile);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(adServer.server.getAddress().getPort()));
        return adServer;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** What it was asked so far, in order: the path, then '?' and the decoded query if any. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            String path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            // qrstr is Base64 taken from the raw query, where '+' is not a space
            String query = raw == null ? ""
                    : raw.startsWith("qrstr=") ? new String(Base64.getDecoder().decode(raw.substring(6)), StandardCharsets.UTF_8)
                    : URLDecoder.decode(raw, "UTF-8");
            requests.add(query.isEmpty() ? path : path + "?" + query);

            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/DA/AdsCenter/")) {
                body = campaigns(path, params(query)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/DA/Tracking/")) {
                body = "{\"Result\":true}".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && file.isFile()) {
                body = Files.readAllBytes(file.toPath());
                type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String campaigns(String path, Map<String, String> query) throws Exception {
        Object entry = spots.opt(String.valueOf(query.get("spotkey")));
        if (entry instanceof String) {
            return (String) entry;
        }
        if (!(entry instanceof JSONObject)) {
            return new JSONObject().put("Result", false).put("ErrorCode", UNKNOWN_SPOT)
                    .put("ErrorMessage", "unknown spot key").toString();
        }
        String type = path.endsWith("/GetBannerCampaignBEQ") ? "banner"
                : path.endsWith("/GetInterstitialCampaignBEQ") ? "interstitial"
                : path.endsWith("/GetPartialInterstitialCampaignBEQ") ? "popup"
                : "ending_" + query.get("orientation");
        JSONObject answer = new JSONObject(entry.toString());
        for (String name : TYPES) {
            answer.remove(name);
        }
        JSONArray list = ((JSONObject) entry).optJSONArray(type);
        return answer.put("Result", true).put("ErrorCode", 0)
                .put("Campaigns", list == null ? new JSONArray() : list).toString();
    }

    private static Map<String, String> params(String query) throws Exception {
        Map<String, String> result = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }
}
