/*
 * Posts and cancels local notifications for Flutter through a single method channel. The two send
 * methods share handleSendNotification and differ only in the activity intent that a tap opens.
 * Call arguments supply the icon path, title, description, deeplink and a numeric id. They are
 * laid out in a custom RemoteViews view and posted on a high-importance channel. Ids pass through
 * getNotificationId, so a missing or invalid uid falls back to NOTIFICATION_ID, which is also the
 * only id that cancelNotification removes.
 */
package com.talrivan.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class LocalNotificationPlugin implements FlutterPlugin, MethodCallHandler {

    private MethodChannel channel;
    private Context mContext;

    public static final String NAME = "com.talrivan.cupid/local_notification";

    // notification: id, 用来更新或删除通知
    public static final int NOTIFICATION_ID = 1000;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        // The application context is kept for building intents, reading resources and getting the
        // notification manager.
        mContext = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // 解除MethodChannel和它代理之间的绑定
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            // Each case builds a new intent, so the deeplink extra added later belongs to that
            // notification alone.
            case "sendNotificationWithLauncher": {
                handleSendNotification(call, result, buildLauncherActivityIntent());
            }
            break;
            case "sendNotificationWithMain": {
                handleSendNotification(call, result, buildMainActivityIntent());
            }
            break;
            case "cancelNotification": {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                notificationManager.cancel(NOTIFICATION_ID);
                result.success(null);
            }
            break;
            case "cancelAllNotification":
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                notificationManager.cancelAll();
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Builds the intent for the activity which is shown when the user tap the notification.
     *
     * @return Intent to launch LauncherActivity
     */
    private Intent buildLauncherActivityIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(mContext, "com.talrivan.cupid.LauncherActivity"));
        // CLEAR_TASK only takes effect together with NEW_TASK; the app's existing task is cleared
        // before the launcher activity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     * Builds the intent for the activity which is shown when the user tap the notification.
     *
     * @return Intent to launch MainActivity
     */
    private Intent buildMainActivityIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mContext, "com.talrivan.cupid.MainActivity"));
        // There is no CLEAR_TASK here, so an existing task is not wiped before MainActivity
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    private void handleSendNotification(MethodCall call, Result result, Intent intent) {
        try {
            if (mContext != null) {
                // 图标的本地路径
                String imgLocalPath = getParams(call, "icon");
                // title
                String title = getParams(call, "title");
                // 描述
                String description = getParams(call, "desc");
                // deeplink
                String deepLink = getParams(call, "deeplink");
                // notification id
                String id = getParams(call, "uid");

                // 把deeplink参数放到intent中
                intent.putExtra("cupidDeepLink", deepLink);

                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and deeplink; FLAG_UPDATE_CURRENT renews the one it replaces.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, getNotificationId(id), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // 创建通知
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "LxDefaultChannelId");

                // The title, text and large icon views of this layout are filled below, while the
                // builder supplies the small icon, tap action and alert settings.
                RemoteViews notificationView =
                        new RemoteViews(mContext.getPackageName(), R.layout.notification_view);

                // 标题
                notificationView.setTextViewText(R.id.notification_title, title);
                // 描述
                notificationView.setTextViewText(R.id.notification_text, description);
                // 图标
                notificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(imgLocalPath));

                // 图标（Small Icons）出现在这几个地方：状态栏、通知托盘和设置页面中应用程序的名称旁边（由用户点击进入查看）。
                // 大图标（高清图标）出现在通知托盘的左侧。

                Notification notification = mBuilder
                        // 自定义通知里面的View视图：标题，文本内容，图标
                        .setCustomContentView(notificationView)
                        // 设置小图标
                        .setSmallIcon(R.mipmap.ic_launcher)
                        // 设置状态栏显示文字：显示文字后同时显示notificationView（图标、标题、描述）
                        .setTicker(title)
                        // 通知栏中点击,自动取消通知
                        .setAutoCancel(true)
                        // 设置声音/震动/灯光  -1 代表 使用 默认
                        .setDefaults(Notification.DEFAULT_ALL)
                        // 设置优先级，响铃，悬挂
                        .setPriority(Notification.PRIORITY_MAX)
                        // 设置反馈效果（意图），点击、长按系统会传递intent给相应接收器
                        .setContentIntent(pendingIntent)
                        // 设置系统提示的时间
                        .setWhen(System.currentTimeMillis())
                        .build();

                // 通知id用来标识该通知，用于更新、或者删除
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                // The channel id must match the one given to the builder. Creating it before
                // notify makes sure the channel exists on Android versions that require channels,
                // and its name comes from a string resource.
                notificationManager.createNotificationChannel(new NotificationChannelCompat.Builder("LxDefaultChannelId",
                        NotificationManagerCompat.IMPORTANCE_HIGH).setName(mContext.getString(R.string.notification_channel_default)).build());
                // Posting with an id that is already shown replaces that notification; for
                // example, two sends with uid "7" leave a single notification.
                notificationManager.notify(getNotificationId(id), notification);

                result.success(null);
            }
        } catch (Exception e) {
            // Any exception thrown while building or posting is returned as error code "-1" with
            // its message, or an empty string if it has none.
            result.error("-1", e.getMessage() != null ? e.getMessage() : "", null);
        }
    }

    /**
     * Null, empty, non-numeric, zero or negative input all give NOTIFICATION_ID. For example, "42"
     * gives 42, while "-3" and "abc" give 1000; a number beyond int range throws
     * NumberFormatException and also gives 1000.
     */
    private int getNotificationId(String notificationId) {
        int target = NOTIFICATION_ID;

        if (!TextUtils.isEmpty(notificationId)) {
            try {
                target = Integer.parseInt(notificationId);
                if (target <= 0) {
                    target = NOTIFICATION_ID;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                target = NOTIFICATION_ID;
            }
        }

        return target;
    }

    /**
     * Returns "" when the key is absent, but a key that is present with a null value returns null,
     * and a non-string value fails the cast to String.
     */
    private String getParams(MethodCall call, String key) {
        String param = "";
        if (call.hasArgument(key)) {
            param = call.argument(key);
        }
        return param;
    }

    private Bitmap getLargeIcon(String imgLocalPath) {
        // decodeFile returns null for a missing or undecodable file, such as the "" that getParams
        // returns for an absent icon, and the launcher icon is used instead.
        Bitmap bitmap = BitmapFactory.decodeFile(imgLocalPath);
        if (null == bitmap) {
            // 加载默认图标
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }

        return bitmap;
    }
}
