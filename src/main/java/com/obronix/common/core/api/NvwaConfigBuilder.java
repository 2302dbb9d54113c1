/*
 * Holds the settings used to initialise the common service, set through chained setters that each
 * return the same object. build checks the required fields and returns this object unchanged,
 * throwing if any required field is missing.
 */
package com.obronix.common.core.api;

import android.text.TextUtils;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

import app.conn.ConnectListener;

public class NvwaConfigBuilder implements ProguardKeep {

    /**
     * build requires this to be non-zero, so the default 0 makes build fail until it is set.
     */
    public int isPublicEnv = 0;
    public String publicUrl = "";
    public String testUrl = "";
    public String appKey;
    public String cv;
    public int connectionSession;
    public String publicHost;
    public String testHost;
    public ConnectListener mConnStateObserver;

    /**
     * uid and session, like the two URLs above, have defaults and are not checked by build.
     */
    public long uid = 0;
    public String session = "";

    public NvwaConfigBuilder build(){

        // Required: non-empty appKey, cv, publicHost and testHost, plus non-zero connectionSession
        // and isPublicEnv. Example: with every string set and connectionSession 1 but isPublicEnv
        // left at 0, build still throws. The observer, URLs, uid and session may stay unset.
        if (TextUtils.isEmpty(appKey) || connectionSession == 0
                || TextUtils.isEmpty(cv) || TextUtils.isEmpty(publicHost)
                || TextUtils.isEmpty(testHost)
                || isPublicEnv == 0){
            throw new IllegalArgumentException("NvwaCommonService init arguments error !!!");
        }
        return this;
    }

    public int getIsPublicEnv() {
        return isPublicEnv;
    }

    public NvwaConfigBuilder setIsPublicEnv(int isPublicEnv) {
        this.isPublicEnv = isPublicEnv;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public NvwaConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getCv() {
        return cv;
    }

    public NvwaConfigBuilder setCv(String cv) {
        this.cv = cv;
        return this;
    }

    public int getConnectionSession() {
        return connectionSession;
    }

    public NvwaConfigBuilder setConnectionSession(int connectionSession) {
        this.connectionSession = connectionSession;
        return this;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public NvwaConfigBuilder setPublicHost(String publicHost) {
        this.publicHost = publicHost;
        return this;
    }

    public String getTestHost() {
        return testHost;
    }

    public NvwaConfigBuilder setTestHost(String testHost) {
        this.testHost = testHost;
        return this;
    }

    public ConnectListener getConnStateObserver() {
        return mConnStateObserver;
    }

    /**
     * The observer is only stored here, and build does not require it.
     */
    public NvwaConfigBuilder setConnStateObserver(ConnectListener connStateObserver) {
        this.mConnStateObserver = connStateObserver;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public NvwaConfigBuilder setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public String getSession() {
        return session;
    }

    public NvwaConfigBuilder setSession(String session) {
        this.session = session;
        return this;
    }


    public String getPublicUrl() {
        return publicUrl;
    }

    public NvwaConfigBuilder setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
        return this;
    }

    public String getTestUrl() {
        return testUrl;
    }

    public NvwaConfigBuilder setTestUrl(String testUrl) {
        this.testUrl = testUrl;
        return this;
    }
}
