/* Stand-in for the AppLovin MAX SDK rewarded ad (see MaxFullscreenAd): the viewer watches to the end and is rewarded. */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void showAd(Activity activity) {
        showAd();
    }

    @Override
    void onShown() {
        ((MaxRewardedAdListener) listener).onUserRewarded(this, new MaxReward() {
        });
    }
}
