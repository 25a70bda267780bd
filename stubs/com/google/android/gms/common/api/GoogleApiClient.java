// Stand-in for Google Play services' API client: connect() signs in with the device's Google
// account (AccountManager, type "com.google"; the first when there are several) and reports
// onConnected; with none it reports SIGN_IN_REQUIRED, whose resolution is an account chooser.
// Callbacks come on the main looper, as the real ones do.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public static final String TAG = "GoogleApiClient";
    public static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<String> apisAndScopes;
    private Account account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
        apisAndScopes = builder.apisAndScopes;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        Handler main = new Handler(Looper.getMainLooper());
        if (accounts.length == 0) {
            Log.i(TAG, "connect: no Google account on the device");
            final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    AccountManager.newChooseAccountIntent(null, null, new String[] {ACCOUNT_TYPE},
                            null, null, null, null));
            for (final OnConnectionFailedListener l : failedListeners) {
                main.post(() -> l.onConnectionFailed(result));
            }
            return;
        }
        account = accounts[0];
        Log.i(TAG, "connected as " + account.name + " for " + apisAndScopes);
        for (final ConnectionCallbacks c : callbacks) {
            main.post(() -> c.onConnected(null));
        }
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        account = null;
    }

    /**
     * True as soon as connect() returns with an account, before onConnected is delivered, unlike
     * Play services, whose isConnected stays false until the connection completes.
     */
    public boolean isConnected() {
        return account != null;
    }

    /** Name of the connected account, null when not connected (read through Plus.AccountApi). */
    public String getAccountName() {
        return account == null ? null : account.name;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<String> apisAndScopes = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        /**
         * Takes the API and scope as plain strings, kept only for the log line; Play services
         * takes Api and Scope objects.
         */
        public Builder addApi(String api) {
            apisAndScopes.add(api);
            return this;
        }

        public Builder addScope(String scope) {
            apisAndScopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
