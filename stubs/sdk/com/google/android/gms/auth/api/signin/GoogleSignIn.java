/*
 * Stand-in for Google Sign-In (a sign-in service that can't be had here). It keeps the last
 * signed-in account: the sign-in screen is the host's, and its answer, read through
 * Auth.GoogleSignInApi.getSignInResultFromIntent, signs that account in; sign-out clears it.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {

    static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }
}
