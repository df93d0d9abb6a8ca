/*
 * Starts Flurry analytics when the app process starts, after a SafeDK hook runs. Flurry is set up
 * with logging, uncaught-exception capture and a two-minute session continuation, and this class
 * is registered as its listener. The static flag turns true once Flurry reports a session start.
 */
package com.draletra.spl2;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GlobalApplication extends Application implements FlurryAgentListener
{
    private final static String flurryID = "YOUR_FLURRY_API_KEY";

    //  True If Flurry Is Initialised
    public static boolean isFlurryInitialised = false;

    public static boolean bIsDevEnvironemnt = false;

    @Override
    public void onCreate()
    {
        Logger.d("SafeDK|SafeDK: App> Lcom/draletra/spl2/GlobalApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);

        super.onCreate();

        initFlurrySDK();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // before any startup code uses them.
        MultiDex.install(this);
    }
    
    private void initFlurrySDK()
    {
        // 2 * 60 * 1000 gives 120000 ms, within which a resumed app continues the same session.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(2 * 60 * 1000)
                .withListener(this)
                .build(getApplicationContext(), flurryID);
        Log.v("Flurry", "initFlurrySDK Called");
    }

    @Override
    public void onSessionStarted()
    {
        Log.v("Flurry", "Flurry onSessionStarted Called");
        // The flag is set only here and nothing shown resets it, so it stays false until the first
        // session starts.
        isFlurryInitialised = true;
    }

}
