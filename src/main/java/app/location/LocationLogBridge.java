/*
 * Forwards log lines from the location library to IKLog at info level under one fixed tag.
 */
package app.location;

import com.quavatro.cyvozo.location.log.LocationLogDelegate;
import com.quavatro.cyvozo.logger.IKLog;

public class LocationLogBridge implements LocationLogDelegate{

    @Override
    public void locationLog(String s) {
        IKLog.i("IKLocation", s);
    }
}
