/* Stand-in for Google Play Games (a sign-in service that can't be had here): one games client per account. */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

public final class Games {

    private static final Map<String, GamesClient> clients = new HashMap<>();

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return clients.computeIfAbsent(account.getEmail(), email -> new GamesClient());
    }
}
