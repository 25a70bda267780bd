// Stand-in for Google's token fetch: there is no token server here, so the token is made from the
// account and scope (URL-safe Base64 of "account scope"); an account not on the device is refused.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // Never throws IOException or UserRecoverableAuthException here, as the real call can.
        for (Account a : AccountManager.get(context).getAccountsByType("com.google")) {
            if (a.name.equals(accountName)) {
                return Base64.encodeToString((accountName + " " + scope).getBytes(StandardCharsets.UTF_8),
                        Base64.NO_WRAP | Base64.URL_SAFE);
            }
        }
        throw new GoogleAuthException("BadUsername: " + accountName + " is not on this device");
    }
}
