/*
 * Stand-in for the AppLovin MAX SDK (an ad service that can't be reached here): only the members
 * the project calls. Initialisation answers on the main thread with this app's configuration.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinUserService userService = new AppLovinUserService();
    private String mediationProvider;
    private boolean mediationDebuggerShown;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /** One SDK per application. */
    public static AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        Log.i(TAG, "initializeSdk, mediation provider " + sdk.mediationProvider);
        // Answers without contacting any server, posting the shared configuration to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdk.configuration));
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinUserService getUserService() {
        return userService;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    /**
     * Shows no screen, unlike the real SDK: it logs and sets a flag that isMediationDebuggerShown
     * reports.
     */
    public void showMediationDebugger() {
        Log.i(TAG, "showMediationDebugger");
        mediationDebuggerShown = true;
    }

    public boolean isMediationDebuggerShown() {
        return mediationDebuggerShown;
    }
}
