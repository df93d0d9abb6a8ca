/*
 * Stand-in for the AppLovin MAX SDK's full-screen ads (see com.applovin.sdk.AppLovinSdk). A load
 * makes the ad ready; showing a ready ad displays it, pays its revenue, lets the subclass add its
 * own step, then hides it. Every callback comes on the main thread. No network pays for these
 * ads, so the revenue is 0.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class MaxFullscreenAd implements MaxAd {

    private static final String TAG = "AppLovinSdk";

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            ready = true;
            listener.onAdLoaded(this);
        });
    }

    public void showAd() {
        if (!ready) {
            Log.w(TAG, "showAd: no ad ready for " + adUnitId);
            return;
        }
        ready = false;
        mainHandler.post(() -> {
            listener.onAdDisplayed(this);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(this);
            }
            onShown();
            listener.onAdHidden(this);
        });
    }

    /** What the ad does between display and hide. */
    void onShown() {
    }

    @Override
    public double getRevenue() {
        return 0;
    }

    @Override
    public MaxAdFormat getFormat() {
        return format;
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    public String getNetworkName() {
        return "AppLovin";
    }
}
