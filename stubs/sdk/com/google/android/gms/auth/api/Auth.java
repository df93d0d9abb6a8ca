/* Stand-in for Google Sign-In (a sign-in service that can't be had here); see signin.GoogleSignIn. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
