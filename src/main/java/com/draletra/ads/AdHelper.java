/*
 * Connects AppLovin MAX interstitial ads to native code. initSdk stores the activity and ad unit
 * id and starts the SDK. Once the SDK is ready, and after any consent dialog closes, it creates
 * and loads the interstitial and asks RewardedVideoHelper to create its rewarded video. The static
 * entry points all act on the instance from getInstance, so initSdk must run on that same instance
 * for them to see the ad. Listener callbacks report each ad event to native code and schedule
 * reloads.
 */
package com.draletra.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinUserService;

import java.util.concurrent.TimeUnit;

public class AdHelper implements MaxAdListener {
	
	/**
	 * Created on the first getInstance call and shared by every static entry point.
	 */
	private static AdHelper instance;
	private Activity activity;
	private final String TAG = "Advertising";
	
	private MaxInterstitialAd interstitialAd;
	private String interstitialId;
	/**
	 * Counts consecutive load failures and serves as the backoff exponent; onAdLoaded resets it to
	 * zero.
	 */
	private int retryAttempt;

	private final boolean AD_TESTING = false;

	public static AdHelper getInstance(){
		if (instance == null){
			instance = new AdHelper();
		}
		return instance;
	}
	
	public AdHelper(){
		Log.d(TAG, "AdHelper -> constructor");
	}
	
	/**
	 * Declared native; the SDK init handler and each ad callback below forward their event through
	 * one of these.
	 */
	static private native void interstitialDidAppear();
	static private native void interstitialDidFailToLoadAd();
	static private native void interstitialDidLoadAd();
	static private native void interstitialDismissed();
	static private native void nativeOnSdkInit();

	void createInterstitial(){
		Log.v(TAG, "AdHelper -> createInterstitial");
		// Depends on initSdk having set interstitialId and activity first.
		interstitialAd = new MaxInterstitialAd( interstitialId, activity);
		interstitialAd.setListener( this );
		loadInterstitial();		
	}

	/**
	 * Runs inline when already on the main thread and posts there otherwise.
	 */
	static void runOnMainThread(Runnable runnable){
		if (Looper.myLooper() == Looper.getMainLooper()){
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	/**
	 * No-op: the first load comes from createInterstitial after SDK init, and later loads come
	 * from the reload callbacks.
	 */
	static void loadInterstitialAd(){
		//the interstitial is created and loaded once the ad sdk is initialized
	}
	static void displayInterstitialAd(){
		getInstance().displayInterstitial();
	}
	
	static boolean isInterstitialLoaded(){
		return getInstance().isInterstitialAdLoaded();
	}
	
	static void showMediationDebugger() {
		getInstance().showMediationDebug();
	}
	
	public void displayInterstitial(){
		Log.v(TAG, "AdHelper -> displayInterstitial");
		// Readiness is checked through the singleton, so a null or unready ad is skipped instead
		// of shown.
		if( isInterstitialLoaded() ){
			interstitialAd.showAd();
		}
	}
	
	public void initSdk(final Activity context, String interstitialUnitId){
		Log.v(TAG, "AdHelper -> initSdk");
		activity  = context;
		this.interstitialId = interstitialUnitId;
		
		AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(false);
		AppLovinSdk.getInstance(activity).setMediationProvider("max");
			    AppLovinSdk.initializeSdk( activity, new AppLovinSdk.SdkInitializationListener()
		{
		    @Override
		    public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
		    {
				Log.v(TAG, "AdHelper -> onSdkInitialized");
				// Native code learns of SDK init before consent is handled and before any ad
				// object exists.
				AdHelper.nativeOnSdkInit();
				// The dialog shows only when consent applies and the user has not yet set it. Both
				// branches then create both ad types, so with a dialog, ads start loading only
				// after it is dismissed.
				if( configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES
						&& ! AppLovinPrivacySettings.isUserConsentSet( activity ))
					{
						Log.v(TAG, "AdHelper -> showConsentDialog");
							AppLovinSdk.getInstance(activity).getUserService().showConsentDialog( activity , new AppLovinUserService.OnConsentDialogDismissListener()
							{
									@Override
									public void onDismiss()
									{
										Log.v(TAG, "AdHelper -> showConsentDialog - onDismiss");
										createInterstitial();
										RewardedVideoHelper.getInstance().createRewardedVideo();
									}
							});
					}
				else
					{
						createInterstitial();
						RewardedVideoHelper.getInstance().createRewardedVideo();
					}
		    }
		});
		
	}
	
	
	public boolean isInterstitialAdLoaded(){
		Log.v(TAG, "AdHelper -> isInterstitialAdLoaded");
		// Null until SDK init has run createInterstitial, so this reports false before then.
		if( interstitialAd != null){
			return interstitialAd.isReady();
		} else {
			Log.e(TAG, "AdHelper -> isInterstitialAdLoaded - interstitialAd is null");
			return false;
		}
	}
	
	@Override
	public void onAdDisplayed( final MaxAd ad ) {
		Log.v(TAG, "AdHelper -> onAdDisplayed");
		AdHelper.interstitialDidAppear();
	}
	
	@Override
	public void onAdHidden( final MaxAd ad )
	{
		Log.v(TAG, "AdHelper -> onAdHidden" );
		// new Handler() posts to the calling thread's looper and starts the reload 5000 ms after
		// the ad is hidden.
		new Handler().postDelayed(new Runnable() {
					public void run() { AdHelper.getInstance().loadInterstitial(); }
				}, 5000 );
		AdHelper.interstitialDismissed();
	}
	
	@Override
	public void onAdClicked( final MaxAd ad )
	{
	}
	
	@Override
	public void onAdLoadFailed( final String adUnitId, final MaxError error )
	{
		Log.v(TAG, "AdHelper -> onAdLoadFailed" );
	    // Interstitial ad failed to load 
	    // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
		retryAttempt++;
		// The delay is 2^min(6, retryAttempt) seconds: attempt 1 waits 2 s, attempt 3 waits 8 s,
		// and attempt 6 or later waits 64 s.
		long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );
		new Handler().postDelayed( new Runnable() {
	    @Override
	    public void run()
	        {
	        	AdHelper.getInstance().loadInterstitial();
	        }
		}, delayMillis );
		AdHelper.interstitialDidFailToLoadAd();
	}

	@Override
	public void onAdDisplayFailed( final MaxAd ad, final MaxError error )
	{
		Log.v(TAG, "AdHelper -> onAdDisplayFailed" );
		// Interstitial ad failed to display; load the next ad.
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() { AdHelper.getInstance().loadInterstitial(); }
		}, 5000 );
		AdHelper.interstitialDismissed();
	}

	@Override
	public void onAdLoaded( final MaxAd ad ){
		Log.v(TAG, "AdHelper -> onAdLoaded");
		// Resetting here means the next failure starts the backoff again at 2 s.
		retryAttempt = 0;
		AdHelper.interstitialDidLoadAd();
	}

	
	public void loadInterstitial(){
		Log.v(TAG, "AdHelper -> loadInterstitial");
		// Guards against calls that arrive before createInterstitial has run.
		if( interstitialAd != null){
			interstitialAd.loadAd();
		} else {
			Log.e(TAG, "AdHelper -> loadInterstitial - interstitialAd is null");
		}
	}

	public void showMediationDebug(){
		Log.v(TAG, "AdHelper -> showMediationDebug");
		// Uses the activity stored by initSdk, so call this only after it.
		AppLovinSdk.getInstance(activity).showMediationDebugger();
	}
}
