/*
 * Robolectric tests of ad start, consent ordering and the interstitial and rewarded cycles after
 * launch(). They check the native calls recorded in calls() and the messages logged under the
 * "Advertising" tag, and move time with later(ms) and idle().
 */
package com.draletra.spl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

public class AdsTest extends GameTest {

    private static int count(String call) {
        return Collections.frequency(calls(), call);
    }

    private static List<String> adLog() {
        // Collects the message text of each entry logged under the "Advertising" tag, in order.
        return ShadowLog.getLogsForTag("Advertising").stream().map(item -> item.msg).toList();
    }

    @Test
    public void sdkStartWithoutConsentCreatesAndLoadsBothAds() {
        launch();
        assertEquals(List.of("nativeOnSdkInit()", "interstitialDidLoadAd()", "nativeDidLoadVideoAd()"), calls());
        assertTrue(AdHelper.isInterstitialLoaded());
        assertTrue(RewardedVideoHelper.isRewardedVideoAdLoaded());
        assertFalse(adLog().contains("AdHelper -> showConsentDialog"));
    }

    @Test
    public void consentDialogComesBeforeTheAdsWhereConsentAppliesAndIsNotSet() {
        // With consent applying and not yet set, the dialog is dismissed before the interstitial
        // is created, and consent is then set. A second launch therefore shows no dialog.
        AppLovinSdk.getInstance(app()).getConfiguration().setConsentDialogState(ConsentDialogState.APPLIES);
        launch();
        List<String> log = adLog();
        assertTrue(log.indexOf("AdHelper -> showConsentDialog - onDismiss") < log.indexOf("AdHelper -> createInterstitial"));
        assertTrue(AppLovinPrivacySettings.isUserConsentSet(app()));
        assertEquals(List.of("nativeOnSdkInit()", "interstitialDidLoadAd()", "nativeDidLoadVideoAd()"), calls());

        ShadowLog.clear();
        launch();
        assertFalse(adLog().contains("AdHelper -> showConsentDialog"));
    }

    @Test
    public void adCallsBeforeTheAdsAreCreatedFindNoneReady() {
        // As while the consent dialog is open: the native side may ask before either ad exists.
        assertFalse(AdHelper.isInterstitialLoaded());
        // Before the ads exist, only the rewarded play answers, with a dismissal; the other calls
        // report nothing.
        AdHelper.loadInterstitialAd();
        AdHelper.displayInterstitialAd();
        assertFalse(RewardedVideoHelper.isRewardedVideoAdLoaded());
        RewardedVideoHelper.loadRewardedVideoAd();
        RewardedVideoHelper.playRewardedVideoAd();
        assertEquals(List.of("nativeAdDismissed()"), calls());
    }

    @Test
    public void interstitialShowsHidesAndReloadsFiveSecondsLater() {
        launch();
        calls().clear();
        AdHelper.displayInterstitialAd();
        idle();
        assertEquals(List.of("interstitialDidAppear()", "interstitialDismissed()"), calls());
        assertFalse(AdHelper.isInterstitialLoaded());

        // Displaying while no ad is ready adds nothing; the reload from the first display lands at
        // exactly 5000 ms.
        AdHelper.displayInterstitialAd();
        later(4999);
        assertEquals(2, calls().size());
        later(1);
        assertEquals("interstitialDidLoadAd()", calls().get(2));

        // An explicit load while an ad is ready still reports one more load.
        AdHelper.loadInterstitialAd();
        idle();
        assertEquals(2, count("interstitialDidLoadAd()"));
    }

    @Test
    public void failedInterstitialLoadsRetryWithDoublingDelaysCappedAt64s() {
        launch();
        calls().clear();
        // Seven failures at the same moment schedule retries at 2, 4, 8, 16, 32, 64 and 64
        // seconds, doubling from 2 seconds up to the 64-second cap. So five loads have happened at
        // 63.999 s and seven at 64 s.
        for (int i = 0; i < 7; i++) {
            AdHelper.getInstance().onAdLoadFailed("afcc1eb97bf20ba7", null);
        }
        assertEquals(7, count("interstitialDidFailToLoadAd()"));
        int[] loadsBySecond = {0, 0, 1, 1, 2, 2, 2, 2, 3};
        for (int second = 1; second < loadsBySecond.length; second++) {
            later(1000);
            assertEquals(loadsBySecond[second], count("interstitialDidLoadAd()"));
        }
        later(64000 - 8000 - 1);
        assertEquals(6 - 1, count("interstitialDidLoadAd()"));
        later(1);
        assertEquals(7, count("interstitialDidLoadAd()"));

        // The successful loads reset the backoff: the next failure waits 2 s again.
        AdHelper.getInstance().onAdLoadFailed("afcc1eb97bf20ba7", null);
        // One 2-second wait brings the eighth load.
        later(2000);
        assertEquals(8, count("interstitialDidLoadAd()"));
    }

    @Test
    public void failedInterstitialDisplayDismissesAndReloadsFiveSecondsLater() {
        launch();
        calls().clear();
        // A display failure reports a dismissal at once and reloads exactly 5 seconds later.
        AdHelper.getInstance().onAdDisplayFailed(null, null);
        assertEquals(List.of("interstitialDismissed()"), calls());
        later(4999);
        assertEquals(0, count("interstitialDidLoadAd()"));
        later(1);
        assertEquals(1, count("interstitialDidLoadAd()"));
    }

    @Test
    public void crossPromoReportsAFailedLoadAndMediationDebuggerOpens() {
        launch();
        calls().clear();
        // Loading a cross-promo ad without an initialised WebView fails once; showing and removing
        // then add nothing.
        AdHelper.loadCrossPromoAd("https://promo.example/ad", 90f);
        AdHelper.showCrossPromoAd();
        AdHelper.removeCrossPromoAd();
        assertEquals(List.of("nativeCrossPromoFailedToLoadAd()"), calls());

        AdHelper.showMediationDebugger();
        assertTrue(AppLovinSdk.getInstance(app()).isMediationDebuggerShown());
    }

    @Test
    public void rewardedAdCompletesWithARewardAndReloadsFiveSecondsLater() {
        launch();
        calls().clear();
        RewardedVideoHelper.playRewardedVideoAd();
        idle();
        // The completion is reported as soon as the ad shows, and the next ad loads 5 seconds
        // later.
        assertEquals(List.of("nativeAdCompleted()"), calls());
        later(5000);
        assertEquals(List.of("nativeAdCompleted()", "nativeDidLoadVideoAd()"), calls());
    }

    @Test
    public void rewardedAdHiddenWithoutARewardOrNotReadyIsDismissed() {
        launch();
        RewardedVideoHelper.playRewardedVideoAd();
        idle();
        later(5000);
        calls().clear();

        // A reward from the earlier show does not carry over to this one.
        RewardedVideoHelper.playRewardedVideoAd();
        // The ad closes with no reward during this show, so it is reported as dismissed.
        RewardedVideoHelper.getInstance().onAdHidden(null);
        assertEquals(List.of("nativeAdDismissed()"), calls());

        idle();
        calls().clear();
        // While no rewarded ad is ready, playing reports a dismissal at once.
        RewardedVideoHelper.playRewardedVideoAd();
        assertEquals(List.of("nativeAdDismissed()"), calls());
    }

    @Test
    public void rewardedFailuresReportAndRetry() {
        launch();
        RewardedVideoHelper.playRewardedVideoAd();
        idle();
        calls().clear();
        RewardedVideoHelper.getInstance().onAdLoadFailed("773b6ac253c64bd4", null);
        RewardedVideoHelper.getInstance().onAdLoadFailed("773b6ac253c64bd4", null);
        // Each failure is reported. The second retry waits longer than the first, so only one load
        // has happened after 2 seconds.
        assertEquals(List.of("nativeDidFailToLoadVideoAd()", "nativeDidFailToLoadVideoAd()"), calls());
        later(2000);
        assertEquals(1, count("nativeDidLoadVideoAd()"));

        calls().clear();
        RewardedVideoHelper.playRewardedVideoAd();
        // A display failure during play reports an ad error rather than a dismissal.
        RewardedVideoHelper.getInstance().onAdDisplayFailed(null, null);
        assertEquals(List.of("nativeAdError()"), calls());
    }
}
