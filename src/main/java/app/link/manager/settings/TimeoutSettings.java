/*
 * Stores seven timeout values as ints in the SharedPreferences file "Connection_Time", one key
 * each, each with a default and the shared 1 to 100 check. load falls back to the default when the
 * stored value fails the check, and save ignores values that fail it, so callers always read a
 * value in range. applyTimeouts writes only positive values that differ from what load currently
 * returns.
 */
package app.link.manager.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.link.manager.ConnectionManager;
import app.util.function.Predicate;

public class TimeoutSettings {

    /**
     * Accepts 1 through 100 inclusive; 0, negatives and anything from 101 up fail.
     */
    public static final Predicate<Integer> validRange = integer -> integer > 0 && integer <= 100;

    /**
     * Each store opens its preferences on ConnectionManager.getContext while this class loads, so
     * initSession must have set the Application first.
     */
    public static final TimeSettingStore connectTime = new TimeSettingStore("connect", 10, validRange);
    public static final TimeSettingStore handshakeTime = new TimeSettingStore("handshake", 10, validRange);
    public static final TimeSettingStore loginTime = new TimeSettingStore("login", 10, validRange);
    public static final TimeSettingStore heartbeatTime = new TimeSettingStore("heartbeat-interval", 10, validRange);
    public static final TimeSettingStore subscribeTime = new TimeSettingStore("subscribe", 10, validRange);

    /**
     * The defaults 5 and 100 both lie inside validRange; 100 is its upper end.
     */
    public static final TimeSettingStore httpBackConnTime = new TimeSettingStore("http_back_conn_timeout", 5, validRange);
    public static final TimeSettingStore httpBackReadTime = new TimeSettingStore("http_back_read_timeout", 100, validRange);


    // 只保存大于 0 且与当前值不同的设置
    public static void applyTimeouts(
            int heartbeatInterval,
            int connectTimeout,
            int handshakeTimeout,
            int loginTimeout,
            int subscribeTimeout,
            int httpBackConnTimeout,
            int httpBackReadTimeout) {
        // The > 0 test lets values above 100 through, but save drops them, so passing 150 leaves
        // the stored heartbeat unchanged.
        if (heartbeatInterval > 0 && heartbeatTime.load() != heartbeatInterval) {
            heartbeatTime.save(heartbeatInterval);
        }

        if (connectTimeout > 0 && connectTime.load() != connectTimeout) {
            connectTime.save(connectTimeout);
        }

        if (handshakeTimeout > 0 && handshakeTime.load() != handshakeTimeout) {
            handshakeTime.save(handshakeTimeout);
        }

        if (loginTimeout > 0 && loginTime.load() != loginTimeout) {
            loginTime.save(loginTimeout);
        }

        if (subscribeTimeout > 0 && subscribeTime.load() != subscribeTimeout) {
            subscribeTime.save(subscribeTimeout);
        }

        if (httpBackConnTimeout > 0 && httpBackConnTime.load() != httpBackConnTimeout) {
            httpBackConnTime.save(httpBackConnTimeout);
        }

        if (httpBackReadTimeout > 0 && httpBackReadTime.load() != httpBackReadTimeout) {
            httpBackReadTime.save(httpBackReadTimeout);
        }

    }

    public static class TimeSettingStore {
        public final SharedPreferences prefs;
        public final Predicate<Integer> validator;
        public final int defaultValue;
        public final String key;

        public TimeSettingStore(String key, int defaultValue, Predicate<Integer> validator) {
            this.prefs = ConnectionManager.getContext().getSharedPreferences("Connection_Time", Context.MODE_PRIVATE);
            this.key = key;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public void save(int time) {
            // Out-of-range values return without writing.
            if (!validator.test(time)) {
                return;
            }

            prefs.edit().putInt(key, time).apply();
        }

        public int load() {
            int val = prefs.getInt(key, defaultValue);
            // Catches a stored value outside the range; when the key is absent getInt already
            // returns the default.
            if (!validator.test(val)) {
                val = defaultValue;
            }
            return val;
        }
    }
}
