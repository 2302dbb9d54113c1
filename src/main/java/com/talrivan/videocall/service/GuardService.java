/*
 * Android service that a caller binds to in-process and then asks to run in the foreground with a
 * titled notification; tapping the notification opens the app's main activity, and destroying the
 * service drops the foreground state.
 */
package com.talrivan.videocall.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.talrivan.videocall.R;

import androidx.core.app.NotificationCompat;

public class GuardService extends Service {

    /**
     * Created in onCreate, so onBind returns the LocalBinder whose getService hands back this
     * instance.
     */
    public IBinder binder;

    public class LocalBinder extends Binder {
        public LocalBinder() {
        }

        public GuardService getService() {
            return GuardService.this;
        }
    }

    public void startForegroundNotification(String title, String content) {
        // A fixed notification id means each call replaces the same foreground notification rather
        // than adding another.
        startForeground(999999, buildNotification(title, content));
    }

    public void stopForegroundNotification() {
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        this.binder = new LocalBinder();
    }

    @Override // android.app.Service
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * On Android O and later the channel must exist before the notification is posted; re-creating
     * an existing channel id does not add a second channel, so this runs on every build.
     */
    public final Notification buildNotification(String title, String content) {
        NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.video_call_guard_notification_channel);
            NotificationChannel channel = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel("LxGuardChannelId", channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(channelName);
            }
            if (notiManager != null) {
                notiManager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "LxGuardChannelId");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(buildContentIntent(this, null));
        return builder.build();
    }

    /**
     * Targets the main activity by class name and adds the deep link as an extra when given; with
     * request code 1 and FLAG_UPDATE_CURRENT, every call reuses one PendingIntent and overwrites
     * its extras.
     */
    public final PendingIntent buildContentIntent(Context context, String deepLink) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.talrivan.cupid.MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (deepLink != null) {
            intent.putExtra("cupidDeepLink", deepLink);
        }
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
