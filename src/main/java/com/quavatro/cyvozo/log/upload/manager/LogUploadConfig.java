package com.quavatro.cyvozo.log.upload.manager;

import android.content.Context;

import app.log.upload.defaults.LogUploadConfigDefaults;

/**
 * Who uploads and where: the token, status query and result update addresses.
 */
public interface LogUploadConfig {
    String getBizName();

    Context getContext();

    String getTokenUrl();

    String getUid();

    default String getStatusQueryUrl() {
        return LogUploadConfigDefaults.getStatusQueryUrl(this);
    }

    default String getResultUpdateUrl() {
        return LogUploadConfigDefaults.getResultUpdateUrl(this);
    }
}
