/*
 * Holds three string install attributes, each defaulting to empty, and builds them from JSON text
 * through fromJson. The class is Serializable, so an instance can be stored or passed in
 * serialized form.
 */
package app.install.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallInfo implements Serializable {
    public String market = "";// 应用分发渠道
    public String channelCode = "";// 安装渠道编码
    public String bind = "";// 自定义参数

    public static InstallInfo fromJson(String json) throws JSONException {
        InstallInfo installData = new InstallInfo();
        // Null or empty input gives an instance whose fields all stay empty instead of throwing.
        if (TextUtils.isEmpty(json))
            return installData;
        // Malformed JSON throws JSONException from here straight to the caller.
        JSONObject object = new JSONObject(json);
        // Each key is checked with has, so a missing key keeps the empty default, while a present
        // non-string value is turned into its string form by optString.
        if (object.has("market")) {
            installData.setMarket(object.optString("market"));
        }
        if (object.has("channelCode")) {
            installData.setChannelCode(object.optString("channelCode"));
        }
        if (object.has("bind")) {
            installData.setBind(object.optString("bind"));
        }
        return installData;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getBind() {
        return bind;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }
}
