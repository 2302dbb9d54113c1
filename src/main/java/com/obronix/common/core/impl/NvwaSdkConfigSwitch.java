/*
 * Holds SDK switches fetched from a dynamic-config endpoint, in one eagerly created instance.
 * initNvwaConfig posts the requested keys, and the success callback copies the matching item's
 * onoff value into crash_log_switch. Until a successful reply arrives, or if the request fails,
 * the switch keeps its previous value, which is 0 at start.
 */
package com.obronix.common.core.impl;

import com.google.gson.annotations.SerializedName;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.network.builder.URLBuilder;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaExtraParamEntity;
import com.obronix.common.baselibcomponent.http.NvwaHttpResponse;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * @Description SDK动态配置获取
 *
 */
public class NvwaSdkConfigSwitch {
    public static final NvwaSdkConfigSwitch ourInstance = new NvwaSdkConfigSwitch();
    public static NvwaSdkConfigSwitch getInstance() {
        return ourInstance;
    }

    public static final String KEY_CRASH_LOG_SWITCH = "nvwa_crash_log_switch";

    /**
     * Stays 0 until a successful response sets it. It is read through getCrashLogSwitch.
     */
    public int crash_log_switch;

    public int getCrashLogSwitch() {
        return crash_log_switch;
    }

    public void initNvwaConfig(){
        DynconfigReqParam param = new DynconfigReqParam();
        param.keys.add(KEY_CRASH_LOG_SWITCH);
        // Returns at once. The callbacks run later, when the response or an error arrives.
        HttpWorkerWrapper.post(param,
                new RspNvwaDefault<>(DynconfigEntity.class),
                null,
                (byte) 0)
                .map(NvwaHttpResponse::new)
                .subscribe(new Action1<NvwaHttpResponse<DynconfigEntity>>() {
                    @Override
                    public void call(NvwaHttpResponse<DynconfigEntity> response) {
                        // Each level is null-checked, so a failed reply or one without configs
                        // leaves the switch unchanged.
                        if (response != null && response.isSuccess() ) {
                            DynconfigEntity resultEntity = response.getResultEntity();
                            if (resultEntity != null) {
                                if (resultEntity.configs != null) {
                                    for (DynconfigEntity.DynconfigItem item : resultEntity.configs) {
                                        // Keys are matched ignoring case. If several items match,
                                        // the last one in the list wins.
                                        if (KEY_CRASH_LOG_SWITCH.equalsIgnoreCase(item.key)) {
                                            crash_log_switch = item.onoff;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged, and the switch keeps its current value.
                        IKLog.e("NvwaSdkConfigSwitch", "initNvwaConfig() throwable = " + throwable.getMessage());
                    }
                });
    }

    /**
     * The request URL is resolved by NvwaURLBuilder from the DYNCONFIG_CFG_GET key. The key list
     * is sent as the "keys" field.
     */
    @URLBuilder.Path(builder = NvwaURLBuilder.class, urlKey = "DYNCONFIG_CFG_GET")
    public static class DynconfigReqParam extends NvwaExtraParamEntity {
        @SerializedName("keys")
        public List<String> keys = new ArrayList<>();
    }

    public static class DynconfigEntity extends BaseDataEntity {
        @SerializedName("configs")
        public List<DynconfigItem> configs;

        /**
         * One config entry from the response. Its onoff value is what gets copied into the switch.
         */
        public static class DynconfigItem extends BaseDataEntity {
            @SerializedName("key")
            public String key;
            @SerializedName("onoff")
            public int onoff;
            @SerializedName("data")
            public JSONObject data;
        }
    }


}
