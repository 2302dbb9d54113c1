/*
 * Turns a map of tracking fields from Dart into a TrackData record and hands it to the Tracker
 * singleton. track reads the event id and the control flags, then refreshes the shared
 * common-parameter map from the same data. It strips the control keys eid, etype, isRealTime and
 * path from the caller's map in place, and builds the record from what remains.
 */
package io.flutter.plugins.analytics;

import android.text.TextUtils;

import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.inke.base.track.LogType;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataPool;
import com.quavatro.inke.base.track.Tracker;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Shared across calls: each track call clears and refills it, so getParams returns the common
     * values of the latest event.
     */
    public static Map<String, String> params = new HashMap<String, String>();

    /**
     * Returns "" for null or empty input and on an encoding failure. Otherwise it form-encodes in
     * UTF-8, so "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        try {
            return URLEncoder.encode(origin, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    public static void track(Map<String, ?> data) {
        // With no Tracker instance the event is dropped and the data is left unmodified.
        if (Tracker.getInstance() == null) {
            return;
        }

        String event = (String) data.get("eid"); //必需

        // A missing or empty eid drops the event before any key is removed; a non-String eid makes
        // the cast throw.
        if (TextUtils.isEmpty(event)) {
            return;
        }

        fillCommonParams(data);

        String etype;
        // A present etype key is used as is, even when its value is null.
        if (data.containsKey("etype")) {
            etype = (String) data.get("etype");
        } else {
            etype = LogType.getName(LogType.Action); //默认上报类型为Action
        }

        boolean isRealTime = false;
        if (data.containsKey("isRealTime") && isTrue(data.get("isRealTime"))) { //是否实时上报
            isRealTime = true;
        }

        boolean isPathEvent = false;
        if (data.containsKey("path") && isTrue(data.get("path"))) { //是否是页面流
            isPathEvent = true;
        }

        // The control keys are removed after they are read, so they do not reach buildTrackData.
        removeKeys(data, "eid", "etype", "isRealTime", "path");

        TrackData trackData = buildTrackData(event, etype, isPathEvent, data);

        // A null record means building failed, and the event is dropped.
        if (trackData != null) {
            Tracker.getInstance().sendTrackData(trackData, isRealTime);
        }
    }

    public static void fillCommonParams(Map<String, ?> data) {

        params.clear();

        // Every key is always written: a missing or null value becomes "", and other values are
        // stringified and then URL-encoded.
        params.put("cc", urlEncode(getStringParam(data, "cc")));// 渠道
        params.put("cv", urlEncode(getStringParam(data, "cv")));//版本号
        params.put("evid", urlEncode(getStringParam(data, "evid")));
        params.put("smid", urlEncode(getStringParam(data, "smid")));//设备号
        params.put("oaid", urlEncode(getStringParam(data, "oaid")));//厂商ID
        params.put("oaid_sm", urlEncode(getStringParam(data, "oaid_sm")));//厂商id缓存
        params.put("aid", urlEncode(getStringParam(data, "aid")));//安卓id
        params.put("osversion", urlEncode(getStringParam(data, "osversion")));//操作系统版本号
        params.put("meid", urlEncode(getStringParam(data, "meid")));//设备唯一编号
        params.put("idfa", urlEncode(getStringParam(data, "idfa")));//苹果的idfa
        params.put("idfv", urlEncode(getStringParam(data, "idfv")));//苹果的idfv
        params.put("cpu", urlEncode(getStringParam(data, "cpu")));//cpu信息
        params.put("ua", urlEncode(getStringParam(data, "ua")));//user-agent
        params.put("logid", urlEncode(getStringParam(data, "logid")));
        params.put("atid", urlEncode(getStringParam(data, "atid")));//场景id
        params.put("ongd", urlEncode(getStringParam(data, "ongd")));//第一次安装的渠道
        params.put("location", urlEncode(getStringParam(data, "location")));//定位
    }

    public static Map<String, String> getParams() {
        return params;
    }

    /**
     * Present non-null values are concatenated with "", so an Integer 42 becomes "42".
     */
    public static String getStringParam(Map<String, ?> data, String key) {
        if (data.containsKey(key) && data.get(key) != null) {
            return data.get(key) + "";
        } else {
            return "";
        }
    }

    /**
     * 判断是否是true
     */
    public static boolean isTrue(Object value) {
        // Only Strings and Booleans qualify, compared case-insensitively: "TRUE" and Boolean true
        // pass, while "1" or the number 1 do not.
        if ((value instanceof String || value instanceof Boolean)) {
            return "true".equals(value.toString().toLowerCase());
        }
        return false;
    }

    public static void removeKeys(Map<String, ?> data, String... keys) {
        if (keys == null || keys.length < 1) {
            return;
        }
        for (String key : keys) {
            data.remove(key);
        }
    }

    /**
     * Fills a pooled record from data, and seq is required. A missing seq throws inside the try,
     * which logs a warning and returns null. md_einfo keeps its original object type, while the
     * other fields become strings.
     */
    public static TrackData buildTrackData(String event, String eType, boolean isPathEvent, Map<String, ?> data) {

        try {
            TrackData trackData = TrackDataPool.obtainTrackData();
            trackData.info = data.get("md_einfo");
            trackData.session = getStringParam(data, "md_session");
            trackData.when = getStringParam(data, "md_etime");
            trackData.mod = getStringParam(data, "md_mod");
            trackData.eventId = event;
            trackData.type = eType;
            trackData.seq = data.get("seq").toString();
            trackData.logId = getStringParam(data, "logid");
            trackData.path = "";
            trackData.userId = getStringParam(data, "md_userid");
            trackData.chk = getStringParam(data, "md_chk");
            return trackData;
        } catch (Exception e) {
            IKLog.w(e, "生成TrackData失败");
            return null;
        }
    }

}
