package com.obronix.common.network.api;

/**
 * Sees the result code of every Nvwa reply, and the pages the server asks to show.
 */
public interface HttpInterceptor {
    void excute(int code, String msg);

    void excuteGlobalDialog(JumpEntity jumpEntity);
}
