/*
 * Checks what starting the game does, plus several standalone helpers: a toast, a notice dialog, a
 * stored installation id, and local notifications posted by LocalNotificationReceiver. The helper
 * logged searches Robolectric's captured log for a message under a tag. The notification tests
 * build the game activity themselves so they can pause it, because the receiver posts only while
 * the game is in the background.
 */
package com.draletra.spl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.services.identifiers.installationid.SharedPreferencesInstallationIdStore;

import org.junit.Test;
import system.security.Update;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.util.List;

public class StartTest extends GameTest {

    private static boolean logged(String tag, String text) {
        // Matches any message under the tag that contains the text, not only an exact match.
        for (LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startRunsTheApplicationThenTheGameActivity() {
        AppActivity activity = launch();

        assertTrue(logged("MultiDex", "install done"));
        assertTrue(logged("SafeDK", "GlobalApplication;->onCreate()"));
        assertTrue(logged("SafeDK", "appClassOnCreateBefore"));
        // GameTest clears this flag before each test, so true here means this launch set it.
        assertTrue(GlobalApplication.isFlurryInitialised);
        assertSame(activity, AppActivity.StickCricketInstance);
        assertSame(AppActivity.gpsPopUpView, shadowOf(activity).getContentView());
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("super_league"));
        // These are the only native calls during start-up: SDK initialisation, then an
        // interstitial and a video ad loaded, in that order.
        assertEquals(List.of("nativeOnSdkInit()", "interstitialDidLoadAd()", "nativeDidLoadVideoAd()"), calls());
        // The value is read with -1 as the default, so a build code that was never stored fails
        // the check.
        assertEquals(BuildConfig.VERSION_CODE, activity.getSharedPreferences("CrashReporterLaunch", Context.MODE_PRIVATE).getInt("last_build", -1));
    }

    @Test
    public void showToastShowsALongToastWithText() {
        Android.showToast(app());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    @Test
    public void soundEnableShowsANoticeThatOnlyItsButtonCloses() {
        Update.SoundEnable(launch());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, so back presses and outside touches leave it open.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(shadowOf(dialog).getCustomTitleView() instanceof TextView);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(Gravity.CENTER, message.getGravity());
        // A LinkMovementMethod makes the links in the message clickable.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void installationIdReadsBackWhatWasWrittenOrEmpty() {
        SharedPreferencesInstallationIdStore store = new SharedPreferencesInstallationIdStore(app(), "unityads-installinfo", "unityads-idfi");
        // Nothing has been written yet, so the store gives an empty string rather than null.
        assertEquals("", store.get());
        store.set("5e1a7c9e");
        assertEquals("5e1a7c9e", new SharedPreferencesInstallationIdStore(app(), "unityads-installinfo", "unityads-idfi").get());
        // A new store over the same file and key sees the written value, while another key name
        // gets an empty string.
        assertEquals("", new SharedPreferencesInstallationIdStore(app(), "unityads-installinfo", "other").get());
    }

    private static Intent reminder() {
        // The extra notification_id is passed back to the game by the tap intent, and message is
        // the text that is shown.
        return new Intent(app(), LocalNotificationReceiver.class).putExtra("notification_id", "n7").putExtra("message", "Match day!");
    }

    @Test
    public void notificationsArePostedOnlyWhileTheGameIsInTheBackground() {
        ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        // While the game is resumed, the broadcast posts nothing.
        app().sendBroadcast(reminder());
        idle();
        assertEquals(0, notifications.size());

        // Both reminders after the pause carry the id n7, yet two notifications are posted, so
        // notifications are not keyed by that id.
        game.pause();
        app().sendBroadcast(reminder());
        app().sendBroadcast(reminder());
        idle();

        assertEquals(2, notifications.size());
        Notification first = notifications.getNotification(0);
        assertNotNull(notifications.getNotification(1));
        assertEquals("super_league", first.getChannelId());
        assertEquals(app().getString(R.string.app_name), first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Match day!", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_stat_notify, first.getSmallIcon().getResId());
        assertNotNull(first.getLargeIcon());
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("n7", tap.getStringExtra("notification_id"));
        // Each posted notification adds one to a stored count, and the broadcast sent while the
        // game was resumed added nothing.
        assertEquals(2, app().getSharedPreferences("AppStatus", Context.MODE_PRIVATE).getInt("Notification_Count", 0));
    }

    @Test
    public void nothingIsPostedBeforeAnyStatusOrForANullIntent() {
        ShadowNotificationManager notifications = shadowOf(app().getSystemService(NotificationManager.class));
        // Before the game has ever run and been paused, the receiver posts nothing.
        new LocalNotificationReceiver().onReceive(app(), reminder());
        Robolectric.buildActivity(AppActivity.class).setup().pause();
        // A null intent after pausing is ignored rather than throwing.
        new LocalNotificationReceiver().onReceive(app(), null);
        assertEquals(0, notifications.size());
        // getNotification gives null for an index where nothing was posted.
        assertNull(notifications.getNotification(0));
    }
}
