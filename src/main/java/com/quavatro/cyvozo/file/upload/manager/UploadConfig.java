package com.quavatro.cyvozo.file.upload.manager;

/**
 * Where IKUploadManager sends files.
 */
public class UploadConfig {
    /** Receives a multipart POST and answers {"dm_error":0,"url":"..."}. */
    public final String uploadUrl;

    public UploadConfig(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
