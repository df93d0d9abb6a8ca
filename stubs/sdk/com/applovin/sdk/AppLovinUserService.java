/*
 * Stand-in for the AppLovin MAX SDK user service (see AppLovinSdk): the consent dialog is answered
 * at once, consent is recorded and the dismiss listener is called on the main thread.
 */
package com.applovin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppLovinUserService {

    public interface OnConsentDialogDismissListener {
        void onDismiss();
    }

    public void showConsentDialog(Activity activity, OnConsentDialogDismissListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AppLovinPrivacySettings.setHasUserConsent(true, activity);
            listener.onDismiss();
        });
    }
}
