package com.draletra.spl2;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.firebase.FirebaseApp;

/**
 * The game's activity: it holds the view the game and game services popups draw on, starts crash
 * reporting and the ad SDK, and records whether the game is in front for local notifications.
 */
public class AppActivity extends Activity {

    public static final String BG_STATUS_KEY = "bg_status";

    public static AppActivity StickCricketInstance;
    public static FrameLayout gpsPopUpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickCricketInstance = this;

        // The activity starts Firebase (crash reporting) because no content provider starts it here.
        FirebaseApp.initializeApp(this);

        gpsPopUpView = new FrameLayout(this);
        setContentView(gpsPopUpView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("super_league",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        CrashReporter.noteLaunch(this);
        AdHelper.getInstance().initSdk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        storeInFront(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        storeInFront(false);
    }

    private void storeInFront(boolean inFront) {
        getSharedPreferences("AppStatus", Context.MODE_PRIVATE).edit().putBoolean(BG_STATUS_KEY, inFront).apply();
    }

    public static native void nativeGoogleSignInCallback(String result);

    public static native void nativeGoogleSignOutCallback(String result);
}
