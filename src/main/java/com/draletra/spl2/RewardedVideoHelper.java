/*
 * Manages one rewarded video ad through the AppLovin MAX SDK. AdHelper creates it once SDK
 * initialization, and any consent dialog, has finished. Static wrappers forward to a lazily
 * created shared instance, which also handles the MAX callbacks. A shouldReward flag links the
 * reward callback to the later hide callback, so native code hears either "completed" or
 * "dismissed". Loads retry with exponential backoff, and the next ad is preloaded after each show.
 */
package com.draletra.spl2;

import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.concurrent.TimeUnit;

public class RewardedVideoHelper implements MaxRewardedAdListener {

    private static RewardedVideoHelper instance = null;

    private final String TAG = "Advertising";

    private MaxRewardedAd rewardedAd;
    private int retryAttempt;
    /**
     * Set by onUserRewarded, cleared each time playRewardedVideo shows an ad, and read in
     * onAdHidden to pick which native callback to send.
     */
    private boolean shouldReward = false;

    public RewardedVideoHelper(){
        Log.d(TAG, "RewardedVideoHelper -> constructor");
    }

    public static RewardedVideoHelper getInstance()
    {
        if (RewardedVideoHelper.instance == null) {

            RewardedVideoHelper.instance = new RewardedVideoHelper();
        }

        return RewardedVideoHelper.instance;
    }

    static boolean isRewardedVideoAdLoaded()
    {
        return getInstance().isRewardedVideoLoaded();
    }

    static void loadRewardedVideoAd()
    {
        getInstance().loadRewardedVideo();
    }

    static void playRewardedVideoAd()
    {
        getInstance().playRewardedVideo();
    }

    public void createRewardedVideo()
    {
        Log.v(TAG, "RewardedVideoHelper -> createRewardedVideo");

        // Rewarded Ad
        rewardedAd = MaxRewardedAd.getInstance( "773b6ac253c64bd4", AppActivity.StickCricketInstance );
        rewardedAd.setListener(this);

        // Load the first ad
        loadRewardedVideo();
    }

    public boolean isRewardedVideoLoaded()
    {
        // False until createRewardedVideo has run.
        if(rewardedAd == null)
        {
            return false;
        }
        Log.v(TAG, "RewardedVideoHelper -> isRewardedVideoLoaded = " + this.rewardedAd.isReady());
        return this.rewardedAd.isReady();
    }

    public void loadRewardedVideo()
    {
        Log.v(TAG, "RewardedVideoHelper -> loadRewardedVideo");
        // Skips loadAd while an ad is already ready, so retries and post-hide reloads do nothing
        // if one is waiting, and before createRewardedVideo, which loads the first ad itself.
        if(rewardedAd != null && !isRewardedVideoAdLoaded())
        {
            rewardedAd.loadAd();
        }
    }

    @Override
    public void onAdClicked(final MaxAd ad) {}

    @Override
    public void onAdDisplayed(final MaxAd ad) {}

    @Override
    public void onRewardedVideoStarted(final MaxAd ad) {}

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) {}

    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward)
    {
        // Rewarded ad was displayed and user should receive the reward
        Log.v(TAG, "RewardedVideoHelper -> onUserRewarded");
        shouldReward = true;
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        Log.v(TAG, "RewardedVideoHelper -> onAdLoaded");
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        this.retryAttempt = 0;

        // Clearing retryAttempt means the next failure starts the backoff at 2 seconds again.
        nativeDidLoadVideoAd();
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        Log.v(TAG, "RewardedVideoHelper -> onAdLoadFailed");
        // Rewarded ad failed to load.
        // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

        this.retryAttempt++;
        // Same backoff as the interstitial: min(6, retryAttempt) gives waits of 2, 4, 8, 16 and 32
        // seconds, then 64 seconds for every later attempt.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, this.retryAttempt ) ) );

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                RewardedVideoHelper.getInstance().loadRewardedVideo();
            }
        }, delayMillis );

        nativeDidFailToLoadVideoAd();
    }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        Log.v(TAG, "RewardedVideoHelper -> onAdDisplayFailed");
        // Rewarded ad failed to display. Load the next ad

        new Handler().postDelayed(new Runnable() {
            public void run() {
                RewardedVideoHelper.getInstance().loadRewardedVideo();
            }
        }, 5000);
        // Unlike the interstitial, a display failure is reported as an error rather than a
        // dismissal, and shouldReward is left as it was.
        nativeAdError();
    }

    @Override
    public void onAdHidden(final MaxAd ad)
    {
        Log.v(TAG, "RewardedVideoHelper -> onAdHidden");
        // rewardedAd is hidden. Pre-load the next ad
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If an ad is somehow already ready by then, loadRewardedVideo skips the load.
                RewardedVideoHelper.getInstance().loadRewardedVideo();
            }
        }, 5000);

        // If the user watches long enough for onUserRewarded to fire before the ad hides, native
        // code gets nativeAdCompleted. If the user closes the ad earlier, it gets
        // nativeAdDismissed.
        if(shouldReward)
        {
            nativeAdCompleted();
        }
        else
        {
            nativeAdDismissed();
        }
    }

    public void playRewardedVideo()
    {
        Log.v(TAG, "RewardedVideoHelper -> playRewardedVideo");
        if(isRewardedVideoAdLoaded())
        {
            // Cleared before showing, so a reward earned in an earlier show cannot count for this
            // one.
            shouldReward = false;
            rewardedAd.showAd();
        }
        else {
            // With no ad ready, the dismissal is reported at once, so the caller gets a result on
            // this path too.
            nativeAdDismissed();
        }
    }

    private static native void nativeAdCompleted();
    private static native void nativeAdDismissed();
    private static native void nativeAdError();
    private static native void nativeDidLoadVideoAd();
    private static native void nativeDidFailToLoadVideoAd();
}
