/*
 * Wraps one AppLovin MAX rewarded ad unit for native code. init stores the activity and ad unit
 * ID. createRewardedVideo then builds the ad, registers this object as both ad and revenue
 * listener, and starts the first load. The listener callbacks forward load, show, reward and
 * revenue events to the static native methods and schedule reloads on a main-thread handler. A
 * hidden or failed-to-display ad reloads after 5 seconds, and a failed load reloads after an
 * exponential backoff. shouldReward is cleared at each show and set by onUserRewarded, so
 * onAdHidden reports completion only when a reward arrived during that showing.
 */
package com.draletra.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class RewardedVideoHelper implements MaxRewardedAdListener, MaxAdRevenueListener {

    private static RewardedVideoHelper instance;

    private final String TAG = "Advertising";
    /**
     * All delayed reloads, and calls made from other threads, post through this main-looper
     * handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Activity activity;
    private String rewardedAdId;
    private MaxRewardedAd rewardedAd;
    /**
     * Counts consecutive load failures. onAdLoaded resets it to 0, and it serves as the backoff
     * exponent.
     */
    private int retryAttempt;
    private boolean shouldReward = false;

    private native static void nativeAdCompleted();
    private native static void nativeAdDismissed();
    private native static void nativeAdError();
    private native static void nativeDidFailToLoadVideoAd();
    private native static void nativeDidLoadVideoAd();
    private native static void nativeOnAdRevenuePaid(double revenue, String format, String adUnitId, String networkName);

    //
    // PRIVATE
    //

    private void runOnMainThread(Runnable runnable) {
        // Runs the task at once when already on the main thread, so the caller sees its effect
        // before returning. Otherwise it posts the task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    //
    // PUBLIC
    //

    public static RewardedVideoHelper getInstance() {
        if (instance == null) {
            instance = new RewardedVideoHelper();
        }

        return instance;
    }

    public RewardedVideoHelper() {
        Log.d(TAG, "RewardedVideoHelper -> constructor");
    }

    public void init(Activity activity, String rewardedAdId) {
        Log.v(TAG, "RewardedVideoHelper -> init");
        this.activity = activity;
        this.rewardedAdId = rewardedAdId;
    }

    public void createRewardedVideo() {
        Log.v(TAG, "RewardedVideoHelper -> createRewardedVideo");
        // Must follow init, since it reads the stored ad unit ID and activity. The listeners are
        // set before the first load so that no load callback is missed.
        rewardedAd = MaxRewardedAd.getInstance(rewardedAdId, this.activity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        loadRewardedVideo();
    }

    public boolean isRewardedVideoLoaded() {
        // Returns false before createRewardedVideo has run, rather than throwing.
        if (rewardedAd == null) {
            Log.e(TAG, "RewardedVideoHelper -> isRewardedVideoLoaded : rewardedAd is null");
            return false;
        } else {
            Log.v(TAG, "RewardedVideoHelper -> isRewardedVideoLoaded = " + rewardedAd.isReady());
            return rewardedAd.isReady();
        }
    }

    public void loadRewardedVideo() {
        Log.v(TAG, "RewardedVideoHelper -> loadRewardedVideo");

        runOnMainThread(() -> {
            if (rewardedAd == null) {
                Log.e(TAG, "RewardedVideoHelper -> loadRewardedVideo : rewardedAd is null");
                return;
            }

            // Skips the request when an ad is already ready, so repeated calls do not load a
            // second ad.
            if (!isRewardedVideoAdLoaded()) {
                rewardedAd.loadAd();
            }
        });
    }

    public void playRewardedVideo() {
        Log.v(TAG, "RewardedVideoHelper -> playRewardedVideo");

        runOnMainThread(() -> {
            // When no ad is ready, native code gets an immediate dismissal instead of a
            // completion.
            if (isRewardedVideoAdLoaded()) {
                shouldReward = false;
                rewardedAd.showAd(activity);
            } else {
                nativeAdDismissed();
            }
        });
    }

    @Override public void onAdLoaded(@NonNull MaxAd maxAd) {
        Log.v(TAG, "RewardedVideoHelper -> onAdLoaded");
        retryAttempt = 0;
        nativeDidLoadVideoAd();
    }

    @Override public void onAdDisplayed(@NonNull MaxAd maxAd) {
        
    }

    @Override public void onAdHidden(@NonNull MaxAd maxAd) {
        Log.v(TAG, "RewardedVideoHelper -> onAdHidden");
        // A fresh load is scheduled 5 seconds after each showing, before the result is reported.
        mainHandler.postDelayed(() -> getInstance().loadRewardedVideo(), 5000);

        if (shouldReward) {
            nativeAdCompleted();
        } else {
            nativeAdDismissed();
        }
    }

    @Override public void onAdClicked(@NonNull MaxAd maxAd) {
        
    }

    @Override public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
        Log.v(TAG, "RewardedVideoHelper -> onAdLoadFailed");
        retryAttempt++;
        // Backoff example: the 1st failure waits 2^1 = 2 s and the 2nd waits 4 s. From the 6th
        // failure on, the wait is capped at 2^6 = 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
        mainHandler.postDelayed(() -> getInstance().loadRewardedVideo(), delayMillis);
        nativeDidFailToLoadVideoAd();
    }

    @Override public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
        Log.v(TAG, "RewardedVideoHelper -> onAdDisplayFailed");
        mainHandler.postDelayed(() -> getInstance().loadRewardedVideo(), 5000);
        nativeAdError();
    }

    @Override public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
        Log.v(TAG, "RewardedVideoHelper -> onUserRewarded");
        // This only sets the flag. The native completion call waits for onAdHidden.
        shouldReward = true;
    }

    @Override public void onAdRevenuePaid(@NonNull MaxAd maxAd) {
        Log.v(TAG, "RewardedVideoHelper -> onAdRevenuePaid");
        // The revenue is forwarded together with the format label, unit ID and network name
        // exactly as the MaxAd reports them.
        nativeOnAdRevenuePaid(maxAd.getRevenue(), maxAd.getFormat().getLabel(), maxAd.getAdUnitId(), maxAd.getNetworkName());
    }

    static void loadRewardedVideoAd() {
        // loadRewardedVideo already switches to the main thread itself, so this outer switch only
        // changes when the call starts.
        getInstance().runOnMainThread(() -> getInstance().loadRewardedVideo());
    }

    static void playRewardedVideoAd() {
        // Called directly because playRewardedVideo does its own switch to the main thread.
        getInstance().playRewardedVideo();
    }

    static boolean isRewardedVideoAdLoaded() {
        return getInstance().isRewardedVideoLoaded();
    }
}
