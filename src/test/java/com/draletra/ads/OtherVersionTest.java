/*
 * Robolectric tests of the cross-promo WebView helper and the interstitial and rewarded ad
 * helpers. The tests check the list returned by calls() as the ordered native callbacks, and
 * advance scheduled work with later(ms) and idle(). The private WebView is read by reflection
 * after every load, because removing an ad destroys the old WebView and the next load uses another
 * one.
 */
package com.draletra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draletra.spl2.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

public class OtherVersionTest extends GameTest {

    /**
     * A template whose braced placeholders load() expects to be filled with the app id, the
     * platform, the ad size, a device id and a cache buster.
     */
    private static final String URL = "https://promo.example/ad?app={APP_ID}&p={PLATFORM}&w={AD_WIDTH}"
            + "&h={AD_HEIGHT}&d={DEVICE_ID}&c={CACHEBUSTER}";

    private Activity activity;
    private FrameLayout mainLayout;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mainLayout = new FrameLayout(activity);
    }

    private WebView webView() throws Exception {
        // Reads the private field by reflection; if the field is renamed, the lookup throws
        // NoSuchFieldException and every test using it fails.
        Field field = CrossPromoHelper.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(CrossPromoHelper.getInstance());
    }

    private static WebResourceRequest request(String url) {
        // The proxy answers getUrl with the parsed url, false for any boolean method and null for
        // everything else. That is all the client's error and link handlers read here.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? false : null);
    }

    /** Loads an ad and answers the url that the WebView was given. */
    private String load(int width, int height) throws Exception {
        CrossPromoHelper.loadCrossPromoAd(URL, "spl2", width, height, 1f);
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void crossPromoLoadsTheFilledUrlAndReportsItsPage() throws Exception {
        // Before init there is no WebView, so loading makes no native call.
        CrossPromoHelper.loadCrossPromoAd(URL, "spl2", 960, 540, 1f);
        assertEquals(List.of(), calls());

        CrossPromoHelper.getInstance().init(activity, mainLayout);
        String url = load(960, 540);
        // The device id must be "temp:" followed by 36 characters of hex digits and dashes, as in
        // a UUID, and the cache buster must be one to six digits.
        assertTrue(url, url.matches("https://promo\\.example/ad\\?app=spl2&p=android&w=960&h=540&d=temp:[0-9a-f-]{36}&c=\\d{1,6}"));
        // Two loads differ only in the cache buster: cutting each url from "&c=" gives equal
        // strings.
        assertEquals(url.replaceAll("&c=.*", ""), load(960, 540).replaceAll("&c=.*", ""));

        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // An error for a resource other than the loaded page does not fail the ad, and a finished
        // page other than the loaded url is not reported. Only the loaded url's finish reports the
        // ad as loaded.
        client.onReceivedError(webView(), request("https://promo.example/style.css"), null);
        client.onPageFinished(webView(), "https://promo.example/other");
        assertEquals(List.of(), calls());
        client.onPageFinished(webView(), shadowOf(webView()).getLastLoadedUrl());
        assertEquals(List.of("nativeCrossPromoAdLoaded()"), calls());
    }

    @Test
    public void crossPromoFailsOnceOnAnErrorOrATimeout() throws Exception {
        CrossPromoHelper.getInstance().init(activity, mainLayout);
        String url = load(960, 540);
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), request(url), null);
        later(5000);
        // The error reports one failure, and the timeout passing 5 seconds later adds no second
        // one.
        assertEquals(List.of("nativeCrossPromoFailedToLoadAd()"), calls());

        calls().clear();
        url = load(960, 540);
        // With no finish, nothing is reported at 3999 ms and the failure fires at 4000 ms; the
        // late onPageFinished then adds nothing.
        later(3999);
        assertEquals(List.of(), calls());
        later(1);
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        assertEquals(List.of("nativeCrossPromoFailedToLoadAd()"), calls());
    }

    @Test
    public void crossPromoShowsAScaledFrameAndRemovesIt() throws Exception {
        CrossPromoHelper.getInstance().init(activity, mainLayout);
        CrossPromoHelper.showCrossPromoAd();
        // Showing before any load adds no frame.
        assertEquals(0, mainLayout.getChildCount());

        // The screen here is 320 x 470 pixels.
        load(960, 540);
        CrossPromoHelper.showCrossPromoAd();
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) mainLayout.getChildAt(0).getLayoutParams();
        // These numbers fit 320 × 960 / 540 = 568.9, rounded to 569, with the height equal to the
        // screen's 320-pixel side.
        assertEquals(569, frame.width);
        assertEquals(320, frame.height);

        WebView shown = webView();
        // Removing detaches the frame and destroys the WebView that was shown.
        CrossPromoHelper.removeCrossPromoAd();
        assertEquals(0, mainLayout.getChildCount());
        assertTrue(shadowOf(shown).wasDestroyCalled());

        load(1024, 768);
        CrossPromoHelper.showCrossPromoAd();
        frame = (FrameLayout.LayoutParams) mainLayout.getChildAt(0).getLayoutParams();
        // These numbers fit 288 = 0.9 × 320 and 216 = 288 × 768 / 1024.
        assertEquals(288, frame.width);
        assertEquals(216, frame.height);
    }

    @Test
    public void crossPromoLinksOpenOutsideAndReportAClick() throws Exception {
        CrossPromoHelper.getInstance().init(activity, mainLayout);
        load(960, 540);
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // With no app able to open the link, the WebView still does not load it, but no click is
        // reported.
        assertTrue(client.shouldOverrideUrlLoading(webView(), request("https://store.example/game")));
        assertEquals(List.of(), calls());

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/game"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        // Once a browser resolves the intent, the click is reported and an activity starts with
        // the same link.
        assertTrue(client.shouldOverrideUrlLoading(webView(), request("https://store.example/game")));
        assertEquals(List.of("nativeCrossPromoClicked()"), calls());
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * The interstitial is not ready before its helper is initialised; idle() then runs the SDK
     * start and both first loads.
     */
    private void startAds() {
        RewardedVideoHelper.getInstance().init(activity, "rewarded-unit");
        assertFalse(AdHelper.isInterstitialLoaded());
        AdHelper.getInstance().initSdk(activity, "interstitial-unit");
        idle();
    }

    @Test
    public void interstitialCycleAndBackoffResetByALoad() {
        startAds();
        assertEquals(List.of("nativeOnSdkInit()", "interstitialDidLoadAd()", "nativeDidLoadVideoAd()"), calls());
        calls().clear();
        AdHelper.displayInterstitialAd();
        idle();
        later(5000);
        assertEquals(List.of("interstitialDidAppear()", "interstitialDismissed()", "interstitialDidLoadAd()"), calls());

        calls().clear();
        // Each failure reports once and is followed by a successful reload 2 seconds later. The
        // second failure waits 2 seconds again, so the successful load reset the backoff.
        AdHelper.getInstance().onAdLoadFailed("interstitial-unit", null);
        later(2000);
        AdHelper.getInstance().onAdLoadFailed("interstitial-unit", null);
        later(2000);
        assertEquals(List.of("interstitialDidFailToLoadAd()", "interstitialDidLoadAd()",
                "interstitialDidFailToLoadAd()", "interstitialDidLoadAd()"), calls());
    }

    @Test
    public void rewardedCyclePaysRevenueAndReportsFailures() {
        startAds();
        calls().clear();
        RewardedVideoHelper.playRewardedVideoAd();
        idle();
        // Revenue is reported before completion, with an amount of 0.0 in this environment.
        assertEquals(List.of("nativeOnAdRevenuePaid(0.0, REWARDED, rewarded-unit, AppLovin)", "nativeAdCompleted()"), calls());
        // Playing again before the reload reports a dismissal as the third call; the ad is ready
        // again 5 seconds later.
        RewardedVideoHelper.playRewardedVideoAd();
        assertEquals("nativeAdDismissed()", calls().get(2));
        later(5000);
        assertTrue(RewardedVideoHelper.isRewardedVideoAdLoaded());

        calls().clear();
        // A display failure reports an ad error, and a load failure reports a failed video load,
        // each once.
        RewardedVideoHelper.getInstance().onAdDisplayFailed(null, null);
        RewardedVideoHelper.getInstance().onAdLoadFailed("rewarded-unit", null);
        assertEquals(List.of("nativeAdError()", "nativeDidFailToLoadVideoAd()"), calls());
    }
}
