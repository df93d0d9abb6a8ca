package com.draletra.spl2;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Resolves the current Firebase Auth user for native code.
 *
 * <p>The returned string packs {@code "<X>" + uid}, where {@code X}
 * is {@code 1} for anonymous / {@code 0} for linked.</p>
 */
public final class FirebaseSessionUser {

    private static final String TAG = "FirebaseSessionUser";

    private FirebaseSessionUser() {}

    /**
     * @return {@code "<X><uid>"} where {@code X} is {@code 1} for
     *         anonymous and {@code 0} for linked, or the empty
     *         string when no Firebase user is signed in, the uid is
     *         empty, or Firebase Auth threw.
     */
    public static String currentUser() {
        try {
            FirebaseAuth auth = FirebaseAuth.getInstance();
            FirebaseUser u = auth.getCurrentUser();
            if (u == null) return "";
            String uid = u.getUid();
            // Returning "" for an empty uid means any non-empty result has at least two
            // characters, with the flag always first.
            if (uid == null || uid.isEmpty()) return "";
            int anon = u.isAnonymous() ? 1 : 0;
            // int + String concatenates. For example, anonymous uid "abc123" gives "1abc123", and
            // a linked one gives "0abc123".
            return anon + uid;
        } catch (Throwable t) {
            Log.e(TAG, "currentUser failed", t);
            return "";
        }
    }
}
