/*
 * Posts a local notification when a scheduled broadcast arrives, but only if the shared
 * "AppStatus" preferences record the app as not in the background state. Tapping the notification
 * relaunches AppActivity and carries the broadcast's notification_id. A counter kept in the same
 * preferences gives each notification its own ID.
 */
package com.draletra.spl2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

/*
Local push notifications within the app
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
    @SuppressLint("LogNotTimber,ApplySharedPref")
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null)
                return;

            SharedPreferences sharedPrefs = context
                    .getApplicationContext().getSharedPreferences("AppStatus",
                            Context.MODE_PRIVATE);

             // The default is true, so if the flag has never been stored, no notification is
             // shown.
             boolean bg_Status = sharedPrefs.getBoolean(AppActivity.BG_STATUS_KEY, true);

                if(!bg_Status) {
                    String notification_id = intent.getStringExtra("notification_id");
                    String message = intent.getStringExtra("message");

                    Intent notificationIntent = new Intent(context, AppActivity.class);
                    notificationIntent.setAction(Intent.ACTION_MAIN);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notificationIntent.putExtra("notification_id", notification_id);

                    // Request code 0 with the same action and category means every notification
                    // shares one PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with this
                    // notification_id.
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

                    Notification notification;
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "super_league");
                    builder.setContentTitle(context.getString(R.string.app_name));
                    builder.setContentText(message);
                    builder.setSmallIcon(R.drawable.ic_stat_notify);
                    builder.setLargeIcon(icon);
                    builder.setTicker(message);
                    builder.setAutoCancel(true);
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setContentIntent(pendingNotificationIntent);
                    notification = builder.build();


                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The stored count is used as the notification ID and then advanced. For
                    // example, 0 posts ID 0 and stores 1, so later notifications do not replace
                    // earlier ones.
                    int count = sharedPrefs.getInt("Notification_Count", 0);
                    manager.notify(count, notification);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    count = count + 1;
                    editor.putInt("Notification_Count", count);
                    editor.apply();
                }
    }
}
