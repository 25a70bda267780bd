// Stand-in for Google+ sign-in: the account API reads the client's connected account; clearing
// the default account is logged (the next connect picks the device account again).
package com.google.android.gms.plus;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
    public static final AccountApiImpl AccountApi = new AccountApiImpl();

    public static final class AccountApiImpl {
        /**
         * Clears nothing; the real call forgets the chosen account.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
            Log.i("Plus", "clearDefaultAccount " + client.getAccountName());
        }

        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
