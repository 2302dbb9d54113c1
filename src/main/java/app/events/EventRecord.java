/*
 * Holds one event (name, timestamp in milliseconds, value) plus a register flag, and renders it as
 * a comma-separated entry ending in a semicolon.
 */
package app.events;

import android.text.TextUtils;

public class EventRecord {
    public String name;
    public Long timestamp;
    public Long value;
    public boolean register = false;

    public EventRecord(String name, Long cost) {
        this(name, System.currentTimeMillis(), cost);
    }

    public EventRecord(String name, Long timestamp, Long cost) {
        this.name = name;
        this.timestamp = timestamp;
        this.value = cost;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean getRegister() {
        return register;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            stringBuilder.append(name).append(",");
        }
        if (timestamp != null) {
            stringBuilder.append(timestamp).append(",");
        }
        if (value != null) {
            stringBuilder.append(value).append(",");
        }
        // Swaps the trailing comma for a semicolon: name "open", timestamp 1000, value 5 gives
        // "open,1000,5;", a null name gives "1000,5;", and all fields empty give an empty string.
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }
}
