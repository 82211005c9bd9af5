// Stand-in for Google Sign-In's client: the sign-in runs as an outside app that the host answers.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
