// Stand-in for the JPush SDK's NotificationMessage: the tapped notification's extras JSON.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
