/*
 * Shows and cancels local notifications when Dart asks over a method channel. The two send methods
 * differ only in which activity a tap opens. showNotification reads the string arguments and
 * stores the deep link on that intent. It wraps the intent in a PendingIntent and posts a
 * notification whose custom layout shows the title, text and large icon. parseNotificationId turns
 * the uid into both the request code and the notification id, so a repeated uid replaces the
 * earlier notification. context is set in onAttachedToEngine, and a send that arrives while it is
 * null posts nothing.
 */
package app.plugins.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.talrivan.notification.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LocalNotificationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    public Context context;

    /**
     * Builds the tap intent that restarts the app at its launcher activity; CLEAR_TASK together
     * with NEW_TASK removes the existing task first, so the user lands on a fresh activity stack.
     */
    public final Intent createLauncherIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(context, "com.talrivan.cupid.LauncherActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds the tap intent that opens the main activity directly; unlike createLauncherIntent it
     * does not clear the existing task.
     */
    public final Intent createMainIntent() {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.talrivan.cupid.MainActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one the Dart side uses, or no calls arrive here.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan.cupid/local_notification");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "sendNotificationWithLauncher":
                showNotification(call, result, createLauncherIntent());
                break;
            case "sendNotificationWithMain":
                showNotification(call, result, createMainIntent());
                break;
            case "cancelNotification":
                // Cancels only id 1000, the fallback id from parseNotificationId; notifications
                // posted under a positive numeric uid stay shown.
                NotificationManagerCompat.from(context).cancel(1000);
                result.success(null);
                break;
            case "cancelAllNotification":
                NotificationManagerCompat.from(context).cancelAll();
                result.success(null);
                break;
            default:
                // Any other method name is reported back to Dart as not implemented.
                result.notImplemented();
                break;
        }
    }

    // Parses the uid into a notification id; falls back to 1000 when it is missing, invalid or not positive.
    public final int parseNotificationId(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            try {
                int id = Integer.parseInt(uid);
                // For example "42" gives 42, while "0" and "-5" give 1000, and "abc" reaches 1000
                // through the catch.
                return id > 0 ? id : 1000;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 1000;
    }

    public final void showNotification(MethodCall call, MethodChannel.Result result, Intent intent) {
        try {
            if (context != null) {
                String icon = getArgument(call, "icon");
                String title = getArgument(call, "title");
                String desc = getArgument(call, "desc");
                String deepLink = getArgument(call, "deeplink");
                String uid = getArgument(call, "uid");
                // The extra travels inside the PendingIntent, so the activity started by the tap
                // receives the deep link under this key.
                intent.putExtra("cupidDeepLink", deepLink);
                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and deep link; FLAG_UPDATE_CURRENT renews the one it replaces.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, parseNotificationId(uid), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "LxDefaultChannelId");
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                remoteViews.setTextViewText(R.id.notification_title, title);
                remoteViews.setTextViewText(R.id.notification_text, desc);
                // loadLargeIcon never yields null here for a bad path, because it falls back to
                // the launcher icon.
                remoteViews.setImageViewBitmap(R.id.notification_large_icon, loadLargeIcon(icon));
                builder.setCustomContentView(remoteViews);
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setContentTitle(title);
                // Auto-cancel removes the notification once the user taps it.
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setContentIntent(pendingIntent);
                builder.setWhen(System.currentTimeMillis());
                Notification notification = builder.build();

                // Uses the same id as the request code above, so posting again with the same uid
                // replaces both the notification and its tap intent.
                NotificationManagerCompat.from(context).notify(parseNotificationId(uid), notification);
                result.success(null);
            }
        } catch (Exception e) {
            // Any exception while building or posting is sent to Dart with code "-1", and the
            // message is an empty string when the exception has none.
            result.error("-1", e.getMessage() != null ? e.getMessage() : "", null);
        }
    }

    /**
     * Returns "" when the key is absent, but null when the key is present with a null value; a
     * non-string value throws ClassCastException, which showNotification reports as an error.
     */
    public final String getArgument(MethodCall call, String key) {
        String value = "";
        if (call.hasArgument(key)) {
            value = (String) call.argument(key);
        }
        return value;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, and in
     * that case the app's launcher icon is used instead.
     */
    public final Bitmap loadLargeIcon(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        return bitmap;
    }
}
