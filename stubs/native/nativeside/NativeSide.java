/*
 * Stand-in for the game's native library (a host program, not rebuilt here). With
 * instrumentedPackages=com.draletra, Robolectric sends each call of a project native method to the
 * shadow below for its class (listed in robolectric.properties), which records the call with its
 * arguments in one list and logs it.
 */
package nativeside;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeSide {

    /** Every call that reached the native side, as "name(arg, ...)", oldest first. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private NativeSide() {
    }

    /**
     * Builds the text that both the list and the log hold: record("nativeSetItemPrice", "coins",
     * "$0.99") gives "nativeSetItemPrice(coins, $0.99)", a null argument shows as null, and a call
     * with no arguments gives "name()". Nothing is passed on, so none of the native library's own
     * work runs.
     */
    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = call.append(')').toString();
        calls.add(text);
        Log.i("NativeSide", text);
    }

    @Implements(className = "com.draletra.spl2.AdHelper")
    public static class Spl2AdHelper {
        @Implementation
        protected static void nativeCrossPromoAdLoaded() {
            record("nativeCrossPromoAdLoaded");
        }

        @Implementation
        protected static void nativeCrossPromoFailedToLoadAd() {
            record("nativeCrossPromoFailedToLoadAd");
        }

        @Implementation
        protected static void nativeOnSdkInit() {
            record("nativeOnSdkInit");
        }

        @Implementation
        protected static void interstitialDidAppear() {
            record("interstitialDidAppear");
        }

        @Implementation
        protected static void interstitialDidLoadAd() {
            record("interstitialDidLoadAd");
        }

        @Implementation
        protected static void interstitialDidFailToLoadAd() {
            record("interstitialDidFailToLoadAd");
        }

        @Implementation
        protected static void interstitialDismissed() {
            record("interstitialDismissed");
        }
    }

    @Implements(className = "com.draletra.spl2.RewardedVideoHelper")
    public static class Spl2RewardedVideoHelper {
        @Implementation
        protected static void nativeAdCompleted() {
            record("nativeAdCompleted");
        }

        @Implementation
        protected static void nativeAdDismissed() {
            record("nativeAdDismissed");
        }

        @Implementation
        protected static void nativeAdError() {
            record("nativeAdError");
        }

        @Implementation
        protected static void nativeDidLoadVideoAd() {
            record("nativeDidLoadVideoAd");
        }

        @Implementation
        protected static void nativeDidFailToLoadVideoAd() {
            record("nativeDidFailToLoadVideoAd");
        }
    }

    @Implements(className = "com.draletra.spl2.AppActivity")
    public static class Spl2AppActivity extends ShadowActivity {
        @Implementation
        protected static void nativeGoogleSignInCallback(String result) {
            record("nativeGoogleSignInCallback", result);
        }

        @Implementation
        protected static void nativeGoogleSignOutCallback(String result) {
            record("nativeGoogleSignOutCallback", result);
        }
    }

    @Implements(className = "com.draletra.spl2.IAP")
    public static class Spl2IAP {
        @Implementation
        protected static void nativeInAppPurchase(String securityKey, String sku, String transaction, String signature, String orderId, String discountJSON) {
            record("nativeInAppPurchase", securityKey, sku, transaction, signature, orderId, discountJSON);
        }

        @Implementation
        protected static void nativeInAppConsumptionFailed() {
            record("nativeInAppConsumptionFailed");
        }

        @Implementation
        protected static void nativeInAppRestore(String securityKey, String sku) {
            record("nativeInAppRestore", securityKey, sku);
        }

        @Implementation
        protected static void nativeInAppFailed(String productIDsJSON) {
            record("nativeInAppFailed", productIDsJSON);
        }

        @Implementation
        protected static void nativeInAppPending() {
            record("nativeInAppPending");
        }

        @Implementation
        protected static void nativePurchaseInitiated() {
            record("nativePurchaseInitiated");
        }

        @Implementation
        protected static void nativePurchasesRestored() {
            record("nativePurchasesRestored");
        }

        @Implementation
        protected static void nativePurchasesRestoreFailed() {
            record("nativePurchasesRestoreFailed");
        }

        @Implementation
        protected static void nativePurchasesLoaded() {
            record("nativePurchasesLoaded");
        }

        @Implementation
        protected static void nativeSetItemPrice(String sku, String formattedPrice) {
            record("nativeSetItemPrice", sku, formattedPrice);
        }

        @Implementation
        protected static void nativeSetItemPriceMicros(String sku, String priceMicros) {
            record("nativeSetItemPriceMicros", sku, priceMicros);
        }

        @Implementation
        protected static void nativeAdFreeEntitlementOwned() {
            record("nativeAdFreeEntitlementOwned");
        }
    }

    /**
     * These shadows record under the same names as the com.draletra.spl2 ones, so an entry in
     * calls does not tell which of the two classes made the call.
     */
    @Implements(className = "com.draletra.ads.AdHelper")
    public static class AdsAdHelper {
        @Implementation
        protected static void interstitialDidAppear() {
            record("interstitialDidAppear");
        }

        @Implementation
        protected static void interstitialDidFailToLoadAd() {
            record("interstitialDidFailToLoadAd");
        }

        @Implementation
        protected static void interstitialDidLoadAd() {
            record("interstitialDidLoadAd");
        }

        @Implementation
        protected static void interstitialDismissed() {
            record("interstitialDismissed");
        }

        @Implementation
        protected static void nativeOnSdkInit() {
            record("nativeOnSdkInit");
        }
    }

    @Implements(className = "com.draletra.ads.RewardedVideoHelper")
    public static class AdsRewardedVideoHelper {
        @Implementation
        protected static void nativeAdCompleted() {
            record("nativeAdCompleted");
        }

        @Implementation
        protected static void nativeAdDismissed() {
            record("nativeAdDismissed");
        }

        @Implementation
        protected static void nativeAdError() {
            record("nativeAdError");
        }

        @Implementation
        protected static void nativeDidFailToLoadVideoAd() {
            record("nativeDidFailToLoadVideoAd");
        }

        @Implementation
        protected static void nativeDidLoadVideoAd() {
            record("nativeDidLoadVideoAd");
        }

        @Implementation
        protected static void nativeOnAdRevenuePaid(double revenue, String format, String adUnitId, String networkName) {
            record("nativeOnAdRevenuePaid", revenue, format, adUnitId, networkName);
        }
    }

    @Implements(className = "com.draletra.ads.CrossPromoHelper")
    public static class AdsCrossPromoHelper {
        @Implementation
        protected static void nativeCrossPromoAdLoaded() {
            record("nativeCrossPromoAdLoaded");
        }

        @Implementation
        protected static void nativeCrossPromoClicked() {
            record("nativeCrossPromoClicked");
        }

        @Implementation
        protected static void nativeCrossPromoFailedToLoadAd() {
            record("nativeCrossPromoFailedToLoadAd");
        }
    }
}
