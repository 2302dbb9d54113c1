/*
 * Receives each incoming message item together with its event name.
 */
package com.obronix.common.newconnection.api.listener;

import com.obronix.common.newconnection.api.entity.MsgItemResEntity;

public interface ConnMsgListener {
    void onHandleMessage(String event, MsgItemResEntity data);
}
