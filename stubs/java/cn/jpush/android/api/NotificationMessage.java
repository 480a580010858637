// Stand-in for the JPush Android client's NotificationMessage: one push notification, kept as
// data. See README.
package cn.jpush.android.api;

public class NotificationMessage {
    /** The notification's extras, a JSON object as text. */
    public String notificationExtras;
}
