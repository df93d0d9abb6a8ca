/*
 * Loads a cross-promotion page into a WebView, shows it scaled and centred inside a host
 * FrameLayout, and reports load success, load failure and clicks to native code through the static
 * native methods. One shared instance is set up by init with the activity and the host layout.
 * init also starts a background advertising ID lookup, whose result can replace the stored device
 * identifier. The static entry points run their work on the main thread through AdHelper:
 * loadCrossPromoAd fills the URL template and starts loading, showCrossPromoAd attaches the loaded
 * WebView, and removeCrossPromoAd detaches and destroys it. A load timer and the webViewLoadError
 * flag keep a failed load from being reported as loaded afterwards.
 */
package com.draletra.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Random;
import java.util.UUID;

public class CrossPromoHelper {

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static CrossPromoHelper instance;

    private final String TAG = "CrossPromo";

    /**
     * Name of the SharedPreferences file and key that hold the device identifier. The stored value
     * is either a "temp:" UUID or a "gaid:" advertising ID.
     */
    private final String IDENTIFIER_SHARED_PREFS = "CrossPromo";
    private final String IDENTIFIER_DEFAULTS_KEY = "com.draletra.identifier";

    /**
     * Delay before the timeout runnable checks whether the page has finished: 4000 ms, or 4
     * seconds.
     */
    private final int LOAD_TIMEOUT_MILLISECONDS = 4000;

    private Activity activity;
    private int adHeight;
    private int adWidth;
    private float scaleFactor;
    private FrameLayout frameLayout;
    private FrameLayout mainFrameLayout;
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private WebView webView;
    /**
     * Set by didFailToLoadAd and cleared at the start of each load. While it is set, didLoadAd and
     * the timeout runnable report nothing, so a page that errors and then finishes is reported
     * only as a failure.
     */
    private boolean webViewLoadError = false;

    private native static void nativeCrossPromoAdLoaded();
    private native static void nativeCrossPromoClicked();
    private native static void nativeCrossPromoFailedToLoadAd();

    //
    // APP IDENTIFIER STUFF
    //

    private String deviceId() {
        // Returns the stored identifier if there is one. Otherwise it creates and stores a "temp:"
        // identifier, so repeated calls before the advertising ID arrives return the same value.
        SharedPreferences prefs = activity.getSharedPreferences(IDENTIFIER_SHARED_PREFS, Context.MODE_PRIVATE);
        String deviceIdentifier = prefs.getString(IDENTIFIER_DEFAULTS_KEY, null);

        if (deviceIdentifier != null) {
            return deviceIdentifier;
        }

        return temporaryDeviceIdentifier();
    }

    private void saveDeviceIdentifier(String newDeviceId) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(IDENTIFIER_SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(IDENTIFIER_DEFAULTS_KEY, newDeviceId);
        editor.apply();
    }

    private String temporaryDeviceIdentifier() {
        // The "temp:" prefix marks an identifier generated locally, which keeps it apart from the
        // "gaid:" form written after the advertising ID lookup.
        String newDeviceId = "temp:" + UUID.randomUUID().toString();
        saveDeviceIdentifier(newDeviceId);
        return newDeviceId;
    }

    private AdvertisingIdClient.Info getAdvertisingIdInfo() {
        try {
            // This is a blocking call, which is why only doInBackground invokes it. Any exception
            // turns into a null result.
            return AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
        } catch (Exception ignored) {
            return null;
        }
    }

    private void getAdvertisingIdInfoAsync() {
        new AsyncTask<Void, Void, AdvertisingIdClient.Info>() {
            @Override
            protected AdvertisingIdClient.Info doInBackground(Void... voids) {
                return getAdvertisingIdInfo();
            }

            @Override
            protected void onPostExecute(AdvertisingIdClient.Info info) {
                // Only a non-null ID with limit-ad-tracking turned off overwrites the stored
                // identifier. In every other case the stored value stays unchanged.
                if (info != null && info.getId() != null && !info.isLimitAdTrackingEnabled()) {
                    saveDeviceIdentifier("gaid:" + info.getId());
                }
            }
        }.execute();
    }

    //
    // CALLBACKS
    //

    private void didFailToLoadAd() {
        Log.v(TAG, "CrossPromoHelper -> didFailToLoadAd - nativeCrossPromoFailedToLoadAd");
        // The flag is set before native code is notified, so that a later onPageFinished for the
        // same load is ignored by didLoadAd.
        webViewLoadError = true;
        nativeCrossPromoFailedToLoadAd();
    }

    private void didLoadAd() {
        Log.v(TAG, "CrossPromoHelper -> didLoadAd");

        if (!webViewLoadError) {
            Log.v(TAG, "CrossPromoHelper -> didLoadAd - nativeCrossPromoAdLoaded");
            nativeCrossPromoAdLoaded();
        }
    }

    //
    // PUBLIC
    //

    public static CrossPromoHelper getInstance() {
        if (instance == null) {
            instance = new CrossPromoHelper();
        }

        return instance;
    }

    public void init(Activity activity, FrameLayout layout) {
        Log.v(TAG, "CrossPromoHelper -> init");
        this.activity = activity;
        this.mainFrameLayout = layout;
        // This handler posts to the main looper, so the timeout runs on the same thread as the
        // WebView client callbacks.
        timeoutHandler = new Handler(Looper.getMainLooper());
        // The lookup finishes later in the background. Until it does, deviceId falls back to a
        // "temp:" identifier.
        getAdvertisingIdInfoAsync();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadCrossPromo(String urlStr, int width, int height, float scale) {
        Log.v(TAG, "CrossPromoHelper -> loadCrossPromo");

        // Without init there is no activity to build a WebView with, so the method returns without
        // any native callback.
        if (activity == null) {
            Log.e(TAG, "CrossPromoHelper -> loadCrossPromo - activity is null");
            return;
        }

        adWidth = width;
        adHeight = height;
        scaleFactor = scale;
        // Each load starts clean, so an earlier failure does not hide this one's result.
        webViewLoadError = false;

        try {
            // Building a WebView can throw a RuntimeException. In that case failure is reported at
            // once and webView stays null, so showCrossPromo does nothing.
            webView = new WebView(activity);
        } catch (RuntimeException e) {
            Log.e(TAG, "CrossPromoHelper -> loadCrossPromo - WebView unavailable: " + e);
            webView = null;
            didFailToLoadAd();
            return;
        }

        // Runs after the timeout unless a page or error callback removed it first. It treats the
        // load as failed when progress is below 100 or the page has no height; for example,
        // progress 100 with content height 0 still counts as a timeout.
        timeoutRunnable = () -> {
            if ((webView != null) && (!webViewLoadError) &&
                    (webView.getProgress() < 100 || webView.getContentHeight() == 0)) {
                Log.w(TAG, "CrossPromoHelper -> loadCrossPromo - WebView load timeout");
                webView.stopLoading();
                didFailToLoadAd();
            }
        };
        // Posted before loadUrl so that the timer covers the whole load.
        timeoutHandler.postDelayed(timeoutRunnable, LOAD_TIMEOUT_MILLISECONDS);

        // With the cache off, every load fetches the page again instead of reusing stored content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport fits the page to the WebView's width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override public void onPageFinished(WebView view, String url) {
                // A page-finished callback or either error callback cancels the pending timeout.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                super.onPageFinished(view, url);
                Log.v(TAG, "CrossPromoHelper -> loadCrossPromo - onPageFinished URL: " + url);

                // Only the exact requested URL counts as the ad. A finish for any other URL, such
                // as the target of a redirect, is only logged.
                if (url.equals(urlStr)) {
                    Log.v(TAG, "CrossPromoHelper -> loadCrossPromo - onPageFinished didLoadAd");
                    didLoadAd();
                }
            }

            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                super.onReceivedError(view, request, error);
                Log.v(TAG, "CrossPromoHelper -> loadCrossPromo - onReceivedError URL: " + request.getUrl());

                // The request exposes a Uri, so the requested string is parsed before the
                // comparison. Errors for other URLs, such as a page's images, are only logged.
                if (request.getUrl().equals(Uri.parse(urlStr))) {
                    Log.v(TAG, "CrossPromoHelper -> loadCrossPromo - onReceivedError didFailToLoadAd");
                    didFailToLoadAd();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                super.onReceivedHttpError(view, request, errorResponse);
                Log.v(TAG, "CrossPromoHelper -> loadCrossPromo - onReceivedHttpError URL: " + request.getUrl() + " status code: " + errorResponse.getStatusCode());

                if (request.getUrl().equals(Uri.parse(urlStr))) {
                    Log.v(TAG, "CrossPromoHelper -> loadCrossPromo - onReceivedHttpError didFailToLoadAd");
                    didFailToLoadAd();
                }
            }

            // Each navigation inside the page is handed to an external app with ACTION_VIEW and
            // reported as a click. Returning true stops the WebView from navigating itself. If no
            // app resolves the URL, nothing opens and no click is reported.
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());

                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    try {
                        view.getContext().startActivity(intent);
                        nativeCrossPromoClicked();
                    } catch (RuntimeException e) {
                        Log.e(TAG, "CrossPromoHelper -> shouldOverrideUrlLoading - could not open " + request.getUrl() + ": " + e);
                    }
                }

                return true;
            }
        });

        webView.loadUrl(urlStr);
    }

    public void showCrossPromo() {
        Log.v(TAG, "CrossPromoHelper -> showCrossPromo");

        if (webView == null) {
            Log.e(TAG, "CrossPromoHelper -> showCrossPromo - webView is null");
            return;
        }

        // An ad width of exactly 1024 selects the rotated layout. That layout swaps the device
        // axes, scales by width instead of height, and shifts the ad upward.
        final boolean rotatedAd = (adWidth == 1024);

        int displayWidth = Dips.screenWidthAsIntPixels(activity.getApplicationContext());
        int displayHeight = Dips.screenHeightAsIntPixels(activity.getApplicationContext());

        // Whatever the current orientation, device width is taken as the longer screen side and
        // device height as the shorter one.
        float deviceWidth = Math.max(displayWidth, displayHeight);
        float deviceHeight = Math.min(displayWidth, displayHeight);

        if (rotatedAd) {
            deviceWidth = Math.min(displayWidth, displayHeight);
            deviceHeight = Math.max(displayWidth, displayHeight);
        }

        Log.v(TAG, "CrossPromoHelper -> showCrossPromo - deviceWidth: " + deviceWidth + " deviceHeight: " + deviceHeight);

        // Example: with scaleFactor 1, a 1080x1920 display gives deviceHeight 1080. With adHeight
        // 540 the scale is 2, so a 960-wide ad becomes 1920x1080.
        float scale = scaleFactor * deviceHeight / adHeight;

        if (rotatedAd) {
            // Rotated example: a 1080x1920 display gives deviceWidth 1080. With adWidth 1024 and
            // scaleFactor 1, the scale is 0.90 * 1080 / 1024, about 0.949.
            scale = 0.90f * (scaleFactor * deviceWidth / adWidth);
        }

        Log.v(TAG, "CrossPromoHelper -> showCrossPromo - scale: " + scale);

        // The scaled sizes are rounded to whole pixels. The wrapper frame gets exactly this size,
        // and the WebView, added with default params, fills it.
        int scaledWidth = Math.round(adWidth * scale);
        int scaledHeight = Math.round(adHeight * scale);

        Log.v(TAG, "CrossPromoHelper -> showCrossPromo - scaledWidth: " + scaledWidth + " scaledHeight: " + scaledHeight);

        frameLayout = new FrameLayout(activity);
        frameLayout.setHorizontalScrollBarEnabled(false);
        frameLayout.setVerticalScrollBarEnabled(false);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER));

        if (rotatedAd) {
            // Moves the centred frame up by 3.5% of deviceHeight; for example, 0.035 * 1920 = 67.2
            // px.
            frameLayout.setY(frameLayout.getY() - (deviceHeight * 0.035f));
        }

        // The WebView goes into a new wrapper frame, which is then added to the host layout passed
        // to init.
        frameLayout.addView(webView);
        mainFrameLayout.addView(frameLayout);
    }

    public void removeCrossPromo() {
        Log.v(TAG, "CrossPromoHelper -> removeCrossPromo");

        // The frame is detached from the host before the WebView is released. Each part is
        // null-checked, so this works whether or not showCrossPromo ran.
        if (frameLayout != null) {
            mainFrameLayout.removeView(frameLayout);
            frameLayout.removeView(webView);
            frameLayout = null;
        }

        if (webView != null) {
            webView.stopLoading();
            // Loading a blank page and clearing history, cache and form data drops the page
            // content before destroy. Setting webView to null makes a later showCrossPromo do
            // nothing until the next load.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The work is handed to AdHelper.runOnMainThread because a WebView must be created and used on
     * the main thread.
     */
    static void loadCrossPromoAd(final String url, final String appId, final int width, final int height, final float scale) {
        AdHelper.runOnMainThread(() -> {
            // The device id in the url is read through the activity, so before init the url stays
            // as given and loadCrossPromo does nothing.
            final String urlStr = (getInstance().activity == null) ? url : getInstance().generateUrl(url, appId, width, height);
            getInstance().loadCrossPromo(urlStr, width, height, scale);
        });
    }

    static void showCrossPromoAd() {
        AdHelper.runOnMainThread(() -> getInstance().showCrossPromo());
    }

    static void removeCrossPromoAd() {
        AdHelper.runOnMainThread(() -> getInstance().removeCrossPromo());
    }

    private String generateUrl(String url, String appId, int width, int height) {
        // Example: a template ending "?app={APP_ID}&w={AD_WIDTH}" with appId "abc" and width 320
        // becomes "?app=abc&w=320". Placeholders that are absent from the template are simply
        // skipped.
        url = url.replace("{APP_ID}", appId);
        url = url.replace("{PLATFORM}", "android");
        url = url.replace("{AD_WIDTH}", String.valueOf(width));
        url = url.replace("{AD_HEIGHT}", String.valueOf(height));
        url = url.replace("{DEVICE_ID}", deviceId());
        // Adds a random value from 0 to 999999, so repeated loads request different URLs.
        url = url.replace("{CACHEBUSTER}", String.valueOf(randomNumber()));
        Log.v(TAG, "CrossPromoHelper -> generateUrl formattedUrl: " + url);
        return url;
    }

    private int randomNumber() {
        return new Random().nextInt(1000000);
    }
}
