package com.obronix.common.newconnection.api.entity;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;

/**
 * One item of a message's "ms" list; liveid is the message's own.
 */
public class MsgItemResEntity extends BaseDataEntity {
    @SerializedName("tp")
    public String type;
    @SerializedName(value = "p", alternate = "bd")
    public JsonElement body;
    public String liveid;
}
