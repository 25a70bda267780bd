// Stand-in for the Facebook SDK's deferred app link: the link a run or test handed over with
// setDeferredLink is fetched once (as a deferred link is, per install), else none.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;

public class AppLinkData {
    public static final String ARGUMENTS_NATIVE_URL = "com.facebook.platform.APPLINK_NATIVE_URL";
    private static String deferredLink;
    private final Bundle arguments;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData(Bundle arguments) {
        this.arguments = arguments;
    }

    public static void setDeferredLink(String url) {
        deferredLink = url;
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        AppLinkData data = null;
        if (deferredLink != null) {
            Bundle bundle = new Bundle();
            bundle.putString(ARGUMENTS_NATIVE_URL, deferredLink);
            data = new AppLinkData(bundle);
            deferredLink = null;
        }
        // Answers synchronously here; the SDK answers after a background network fetch.
        handler.onDeferredAppLinkDataFetched(data);
    }

    public Bundle getArgumentBundle() {
        return arguments;
    }
}
