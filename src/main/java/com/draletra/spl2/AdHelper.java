/*
 * Runs the interstitial ad flow for the app, and starts the rewarded video flow, on top of the
 * AppLovin MAX SDK. initSdk sets up and starts the SDK, and when it is ready it may show a consent
 * dialog. After that it creates the interstitial here and the rewarded ad in RewardedVideoHelper.
 * Static wrappers forward calls to one lazily created shared instance. That instance also receives
 * the MAX listener callbacks, reloads ads after they close or fail, and reports each event to
 * native code.
 */
package com.draletra.spl2;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinUserService;

import java.util.concurrent.TimeUnit;

public class AdHelper implements MaxAdListener {

    /**
     * Created on first use by getInstance; the static wrappers and the delayed reload runnables
     * all go through it.
     */
    private static AdHelper instance = null;

    private final boolean AD_TESTING = false;
    private final String TAG = "Advertising";

    private MaxInterstitialAd interstitialAd;
    /**
     * Counts load failures in a row for the backoff in onAdLoadFailed; onAdLoaded resets it to
     * zero.
     */
    private int retryAttempt;

    public AdHelper(){
        Log.d(TAG, "AdHelper -> constructor");
    }

    /**
     * The static methods below only forward to the shared instance, so they behave exactly like
     * the instance methods they call.
     */
    static void displayInterstitialAd()
    {
        getInstance().displayInterstitial();
    }

    public static AdHelper getInstance()
    {
        if (AdHelper.instance == null) {

            AdHelper.instance = new AdHelper();
        }

        return AdHelper.instance;
    }

    static boolean isInterstitialLoaded()
    {
        return getInstance().isInterstitialAdLoaded();
    }

    /**
     * Cross promo is not supported, so this leads straight to nativeCrossPromoFailedToLoadAd and
     * never loads anything.
     */
    static void loadCrossPromoAd(String url, float height)
    {
        getInstance().loadCrossPromo();
    }

    static void loadInterstitialAd()
    {
        getInstance().loadInterstitial();
    }

    static void removeCrossPromoAd()
    {
    }

    static void showCrossPromoAd()
    {
    }

    static void showMediationDebugger()
    {
        getInstance().showMediationDebug();
    }

    void createInterstitial()
    {
        Log.v(TAG, "AdHelper -> createInterstitial");

        // This is the only place interstitialAd is set, and it runs after SDK initialization.
        // Before this, isInterstitialAdLoaded reports false and loadInterstitial does nothing.
        interstitialAd = new MaxInterstitialAd("afcc1eb97bf20ba7", AppActivity.StickCricketInstance);
        interstitialAd.setListener(this);

        // Load the first ad
        loadInterstitial();
    }

    public void displayInterstitial()
    {
        Log.v(TAG, "AdHelper -> displayInterstitial");
        // When no ad exists or none is ready, nothing is shown and no native callback fires, so
        // the caller gets no signal back.
        if(isInterstitialLoaded())
        {
            interstitialAd.showAd();
        }
    }

    /**
     * Must run before any ad can load, because createInterstitial and createRewardedVideo are only
     * called from its initialization callback.
     */
    void initSdk()
    {
        Log.v(TAG, "AdHelper -> initSdk");

        final AppLovinSdkSettings settings = AppLovinSdk.getInstance( AppActivity.StickCricketInstance ).getSettings();

        settings.setVerboseLogging( this.AD_TESTING );

        // The mediation provider is set on the SDK instance before initializeSdk is called.
        AppLovinSdk.getInstance( AppActivity.StickCricketInstance ).setMediationProvider( AppLovinMediationProvider.MAX );

        AppLovinSdk.initializeSdk( AppActivity.StickCricketInstance, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                Log.v(TAG, "AdHelper -> onSdkInitialized");

                // Native code hears that initialization finished before the consent check, so it
                // is told even while the consent dialog is still open.
                nativeOnSdkInit();

                // AppLovin SDK is initialized, configure and start loading ads.
                if ( configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES && !AppLovinPrivacySettings.isUserConsentSet(AppActivity.StickCricketInstance))
                {
                    Log.v(TAG, "AdHelper -> showConsentDialog");
                    // Show user consent dialog
                    AppLovinSdk.getInstance( AppActivity.StickCricketInstance ).getUserService().showConsentDialog( AppActivity.StickCricketInstance, new AppLovinUserService.OnConsentDialogDismissListener() {
                        @Override
                        public void onDismiss() {
                            Log.v(TAG, "AdHelper -> showConsentDialog - onDismiss");
                            AdHelper.this.createInterstitial();
                            RewardedVideoHelper.getInstance().createRewardedVideo();
                        }
                    } );
                }
                else
                {
                    // Both branches create the same two ad objects, so the ad setup does not
                    // depend on whether the dialog was shown.
                    AdHelper.this.createInterstitial();
                    RewardedVideoHelper.getInstance().createRewardedVideo();
                }
            }
        });
    }

    public boolean isInterstitialAdLoaded()
    {
        Log.v(TAG, "AdHelper -> isInterstitialAdLoaded");
        // The null check covers the time before createInterstitial has run.
        return interstitialAd != null && interstitialAd.isReady();
    }

    public void loadCrossPromo()
    {
        // Cross promo ads are not supported; report a failed load
        Log.v(TAG, "AdHelper -> loadCrossPromoAd");
        nativeCrossPromoFailedToLoadAd();
    }

    public void loadInterstitial()
    {
        Log.v(TAG, "AdHelper -> loadInterstitial");
        // createInterstitial loads the first ad itself once it runs.
        if(interstitialAd != null)
        {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdDisplayed(final MaxAd ad)
    {
        Log.v(TAG, "AdHelper -> onAdDisplayed");
        interstitialDidAppear();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        Log.v(TAG, "AdHelper -> onAdDisplayFailed");
        // Reloads after a fixed 5 seconds. This path leaves retryAttempt unchanged.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AdHelper.getInstance().loadInterstitial();
            }
        }, 5000);

        // A failed display is reported to native code as a dismissal, the same callback onAdHidden
        // sends.
        interstitialDismissed();
    }

    @Override
    public void onAdHidden(final MaxAd ad)
    {
        Log.v(TAG, "AdHelper -> onAdHidden");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AdHelper.getInstance().loadInterstitial();
            }
        }, 5000);

        interstitialDismissed();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        Log.v(TAG, "AdHelper -> onAdLoadFailed");
        // Interstitial ad failed to load
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        this.retryAttempt++;
        // The delay is 2 to the power of min(6, retryAttempt) seconds. For example, attempt 1
        // gives 2000 ms, attempt 3 gives 8000 ms, and attempt 6 or any later one gives 64000 ms.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, this.retryAttempt ) ) );

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                AdHelper.getInstance().loadInterstitial();
            }
        }, delayMillis );

        // Native code is told about every failure, even though a retry is already scheduled.
        interstitialDidFailToLoadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        Log.v(TAG, "AdHelper -> onAdLoaded");
        // Resetting here means that after a success, the next failure waits only 2 seconds again.
        this.retryAttempt = 0;
        interstitialDidLoadAd();
    }

    public void showMediationDebug()
    {
        Log.v(TAG, "AdHelper -> showMediationDebug");

        AppLovinSdk.getInstance( AppActivity.StickCricketInstance ).showMediationDebugger();
    }

    /**
     * These are native methods, so their bodies are in native code reached through JNI.
     */
    private static native void nativeCrossPromoAdLoaded();
    private static native void nativeCrossPromoFailedToLoadAd();
    private static native void nativeOnSdkInit();
    private static native void interstitialDidAppear();
    private static native void interstitialDidLoadAd();
    private static native void interstitialDidFailToLoadAd();
    private static native void interstitialDismissed();
}
