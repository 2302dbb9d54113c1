/*
 * Posts and cancels local notifications for Flutter. A send call picks the activity the
 * notification opens. handleSendNotification then reads title, text, icon path, uid and deeplink
 * from the call. It builds a custom-layout notification whose tap starts that activity with the
 * deeplink as an extra, and posts it under an id derived from the uid. The context comes from
 * registerWith or onAttachedToEngine and must be set before any call.
 */
package io.flutter.plugins;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talrivan.cupid.LauncherActivity;
import com.talrivan.cupid.MainActivity;
import com.talrivan.cupid.R;
import com.quavatro.cyvozo.logger.IKLog;

import io.flutter.app.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 发送本地通知插件
 */
public class NotificationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String NAME = "com.talrivan.cupid/notification";

    /**
     * Used as both notification id and request code when uid is 0 or absent; it is the only id
     * that cancelNotification clears.
     */
    public static final int NOTIFICATION_ID = 1000;//提示通知的id

    private MethodChannel channel;
    private Context mContext;

    //V1 embedding
    public static void registerWith(FlutterActivity activity){
        // Skips registration when the activity already holds a plugin under this name.
        if (activity.hasPlugin(NAME)){
            return;
        }

        NotificationPlugin plugin = new NotificationPlugin();
        plugin.mContext = activity;
        MethodChannel channel = new MethodChannel(activity.getFlutterView(), NAME);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        //V2 embedding
        channel = new MethodChannel(binding.getBinaryMessenger(), NAME);
        channel.setMethodCallHandler(this);
        mContext = binding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method){
            case "sendNotificationWithLauncher":
                handleSendNotification(call, result, buildLauncherActivityIntent());
                break;
            case "sendNotificationWithMain":
                handleSendNotification(call, result, buildMainActivityIntent());
                break;
            case "cancelNotification":
                // Clears only the notification posted under NOTIFICATION_ID, that is, one sent
                // with uid 0 or no uid; those posted under a uid stay.
                NotificationManagerCompat.from(mContext).cancel(NOTIFICATION_ID);
                result.success(null);
                break;
            case "cancelAllNotification":
                NotificationManagerCompat.from(mContext).cancelAll();
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     *  LauncherActivity 为中间页启动的
     */
    private Intent buildLauncherActivityIntent() {
        Intent intent = new Intent(mContext, LauncherActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the app's existing task before
        // LauncherActivity starts, so a tap always begins from that page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    /**
     *  MainActivity 为flutter启动的
     */
    private Intent buildMainActivityIntent() {
        // Built like a launcher icon tap: with RESET_TASK_IF_NEEDED, an app task that is already
        // running is brought forward rather than restarted.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName(mContext, MainActivity.class);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    /**
     *  构造通知，并发送
     */
    private void handleSendNotification(@NonNull MethodCall call, @NonNull MethodChannel.Result result, Intent intent) {
        try {
            if(mContext != null) {

                String icon = getParams(call, "icon");// 头像 本地路径
                String notificationTitle = getParams(call, "title");// 通知标题
                String notificationText = getParams(call, "desc");//通知 描述
                int uid = 0; //uid
                // uid stays 0 when absent or empty; a non-numeric uid such as "abc" throws
                // NumberFormatException, which the catch below turns into a "-1" error. Example:
                // uid "42" posts under id 42, while no uid posts under 1000.
                if (!"".equals(getParams(call, "uid"))) {
                    uid = Integer.valueOf(getParams(call, "uid"));
                }
                String deepLink = getParams(call, "deeplink");
                intent.putExtra("cupidDeepLink", deepLink);

                // The notification id is the request code, so each notification keeps its own
                // PendingIntent and deeplink; FLAG_UPDATE_CURRENT renews the one it replaces.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, uid==0?NOTIFICATION_ID:uid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // This channel id matches the channel created just before notify.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "LxDefaultChannelId");

                // 利用自定义布局
                RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
                rv.setTextViewText(R.id.notification_title, notificationTitle);
                rv.setTextViewText(R.id.notification_text,notificationText);
                // The icon path may be empty or unreadable; getLargeIcon then falls back to the
                // launcher icon.
                Bitmap largeIcon = getLargeIcon(icon);
                rv.setImageViewBitmap(R.id.notification_large_icon,largeIcon);

                Notification notification = mBuilder.setCustomContentView(rv)//自定义布局
                        .setSmallIcon(R.mipmap.ic_launcher)// 设置通知小ICON
                        .setTicker(notificationTitle)// 设置提示文字
                        .setAutoCancel(true)//设置通知被点击一次是否清除
                        .setDefaults(Notification.DEFAULT_ALL)//设置音频 振动 等方式
                        .setPriority(NotificationCompat.PRIORITY_MAX)// 设置通知重要级别
                        .setContentIntent(pendingIntent)//设置PendingIntent
                        .setWhen(System.currentTimeMillis())// 设置通知毫秒数描述时间
                        .build();

                // Creating the channel on each send ensures it exists before notify; creating an
                // existing channel id again does not add a second channel.
                NotificationManagerCompat.from(mContext).createNotificationChannel(new NotificationChannelCompat.Builder("LxDefaultChannelId",
                        NotificationManagerCompat.IMPORTANCE_HIGH).setName(mContext.getString(R.string.notification_channel_default)).build());
                // Same id rule as the PendingIntent request code, so a new send with the same uid
                // replaces the notification on screen.
                NotificationManagerCompat.from(mContext).notify(uid==0?NOTIFICATION_ID:uid, notification);
                result.success(null);
            }
        }catch (Exception e) {
            // Any exception becomes an error with code "-1" and the exception message, or an empty
            // string when it has none.
            result.error("-1",e.getMessage() != null ? e.getMessage() : "",null);
        }
    }

    /**
     * Returns "" when the key is absent; a key sent with a null value comes back as null.
     */
    private String getParams(MethodCall call, String key) {
        if (call.hasArgument(key)){
            return call.argument(key);
        }
        return "";
    }

    private Bitmap getLargeIcon(String icon) {
        Bitmap result = null;
        try {
            // decodeFile returns null rather than throwing for a missing or undecodable file, so
            // the null check below handles those cases.
            result = BitmapFactory.decodeFile(icon);
        } catch (Exception ex) {
            IKLog.i("getNotificationAvatar Failed:%s", ex.getMessage() != null ? ex.getMessage() : "unknown reason");
        }
        if(result==null) {
            result =  BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }
        return result;
    }
}
