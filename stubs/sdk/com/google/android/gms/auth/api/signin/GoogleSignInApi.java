/*
 * Stand-in for Google Sign-In (see GoogleSignIn). The sign-in screen answers with the account's
 * e-mail in the extra "googleSignInAccount"; an answer without one is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String email = data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null) {
            return new GoogleSignInResult(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        GoogleSignIn.lastSignedInAccount = new GoogleSignInAccount(email);
        return new GoogleSignInResult(Status.RESULT_SUCCESS);
    }
}
