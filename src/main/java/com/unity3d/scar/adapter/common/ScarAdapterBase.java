package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the common Scar ad functionality needed by the Unity Scar adapters.
 */
public abstract class ScarAdapterBase implements f_2 {

    /**
     * Both a and b forward unchanged to this field, which this class never assigns.
     */
    protected n4.c_2 a;

    // The current ad.
    protected m4.a_2 currentAd;

    // Loaded ads, keyed by placement.
    protected Map<String, m4.a_2> loadedAds = new ConcurrentHashMap<>();

    // Error handler.
    protected d errorHandler;

    public ScarAdapterBase(d errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void a(Context context, String[] firstIds, String[] secondIds, n4.b_2 listener) {
        a.a(context, firstIds, secondIds, listener);
    }

    @Override
    public void b(Context context, n4.b_2 listener) {
        a.b(context, listener);
    }

    @Override
    public void c(Activity activity, String adId, String placementId) {
        // Find the loaded ad.
        m4.a_2 scarAd = loadedAds.get(placementId);

        // If it is null, notify the error handler that the ad is missing.
        if (scarAd == null) {
            // A missing placement only reports to the error handler and leaves the current ad
            // unchanged.
            errorHandler.handleError(b_2.f(
                placementId,
                adId,
                "Could not find ad for placement '" + placementId + "'."));
        } else {
            // The runnable shows the ad found here, even if a later call changes currentAd first.
            this.currentAd = scarAd;

            k_2.a(new Runnable() {
                @Override
                public void run() {
                    scarAd.a(activity);
                }
            });
        }
    }
}
