// Stand-in for Google Sign-In: a sign-in service answered with the Google account signed in on
// this device (none at first), or an ApiException when there is none.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static volatile GoogleSignInAccount deviceAccount;

    public static void signInOnDevice(String id, String idToken) {
        deviceAccount = new GoogleSignInAccount(id, idToken);
    }

    public static void signOutOnDevice() {
        deviceAccount = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return deviceAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = deviceAccount;
        if (account == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED + ": no Google account signed in on this device"));
        }
        return Task.forResult(account);
    }
}
