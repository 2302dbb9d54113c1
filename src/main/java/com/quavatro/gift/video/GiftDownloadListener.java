package com.quavatro.gift.video;

import com.quavatro.cyvozo.base.utils.io.DownloadManager;

/**
 * A gift video download's result, with the record of the download it belongs to.
 */
public abstract class GiftDownloadListener implements DownloadManager.DownloadFileCallBack {
    private final DownloadRecord record = new DownloadRecord();

    public abstract void onSuccess(DownloadRecord record, String filePath);

    public abstract void onFailure(DownloadRecord record, String filePath, String errorTxt);

    @Override
    public void onSuccess(String filePath) {
        onSuccess(record, filePath);
    }

    @Override
    public void onFailure(String error) {
        onFailure(record, null, error);
    }

    public static class DownloadRecord {
    }
}
