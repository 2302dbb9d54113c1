// Stand-in for the Rong push SDK's PushNotificationMessage: the message a vendor launch intent
// carries, with its id and the app's push data.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The Rong SDK's message also carries title, content, sender and conversation fields; only id and
 * push data exist here.
 */
public class PushNotificationMessage implements Parcelable {
    private final String pushId;
    private final String pushData;

    public PushNotificationMessage(String pushId, String pushData) {
        this.pushId = pushId;
        this.pushData = pushData;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushData() {
        return pushData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushId);
        dest.writeString(pushData);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel source) {
            return new PushNotificationMessage(source.readString(), source.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
