/* Stand-in for Google Sign-In's result (see GoogleSignIn). */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Holds only a status, unlike Google's result, which also gives the signed-in account.
 */
public class GoogleSignInResult {

    private final Status status;

    GoogleSignInResult(Status status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status.isSuccess();
    }

    public Status getStatus() {
        return status;
    }
}
