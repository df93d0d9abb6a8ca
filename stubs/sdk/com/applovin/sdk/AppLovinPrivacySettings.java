/* Stand-in for the AppLovin MAX SDK privacy settings (see AppLovinSdk): consent is kept in the app's preferences. */
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {

    private static final String PREFS = "com.applovin.sdk.privacy";
    private static final String CONSENT = "has_user_consent";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        prefs(context).edit().putBoolean(CONSENT, hasUserConsent).apply();
    }

    public static boolean isUserConsentSet(Context context) {
        return prefs(context).contains(CONSENT);
    }
}
