/*
 * Flutter plugin that runs a network diagnosis and streams its progress to Dart. startAnalyze
 * turns the Dart config map into a NetworkDiagnoseConfig and starts the analyzer, and release
 * frees the analyzer. An event channel sends each partial result while a Dart listener is
 * attached. The analyzer, the config and the start and end timestamps are fields shared across
 * calls, and the progress callbacks write the timestamps so the final reply can include the
 * elapsed time.
 */
package app.diagnose;

import androidx.annotation.NonNull;

import com.quavatro.cyvozo.network.diagnose.api.AnalyzeProgressListener;
import com.quavatro.cyvozo.network.diagnose.api.NetworkAnalyzer;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络诊断插件
 * 监听诊断进度，获取诊断信息
 */

public class NetworkDiagnosePlugin implements FlutterPlugin, MethodCallHandler {

    public MethodChannel channel;
    public EventChannel eventChannel;
    /**
     * Set in onListen and cleared on cancel or detach; while it is null, results are still
     * collected but not streamed.
     */
    public EventSink eventSink;
    public NetworkAnalyzer analyzer;
    public NetworkDiagnoseConfig config;
    public long startTime;
    public long endTime;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan.cupid/network_diagnose");
        channel.setMethodCallHandler(this);

        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "com.talrivan.cupid/network_diagnose_event");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        // Clearing the sink makes later analyzer callbacks skip the event send.
        eventSink = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("startAnalyze")) {
            String uid = call.argument("uid");
            Map<String, Object> configMap = call.argument("config");
            // These four keys are unboxed directly, so the map must carry each of them as an
            // integer.
            int cpuFreq = (int) configMap.get("cpu_freq");
            int nicSpeedInterval = (int) configMap.get("nic_speed_interval");
            int pingTimes = (int) configMap.get("ping_times");
            int pingInterval = (int) configMap.get("ping_interval");

            // These lists are passed through as received and may be null.
            List<String> pingList = (List<String>) configMap.get("ping_list");
            List<String> traceRouteList = (List<String>) configMap.get("trace_route_list");
            List<String> iperfList = (List<String>) configMap.get("iperf_list");

            List<Map<String, Object>> downloadList = (List<Map<String, Object>>) configMap.get("http_download_list");
            List<NetworkDiagnoseConfig.HttpList> downloadConfig = null;
            // A null or empty download list leaves downloadConfig null rather than an empty list.
            if (downloadList != null && !downloadList.isEmpty()) {
                downloadConfig = new ArrayList<>();
                for (int i = 0; i < downloadList.size(); i++) {
                    // Each map entry becomes one HttpList holding a url and three integer limits.
                    NetworkDiagnoseConfig.HttpList httpList = new NetworkDiagnoseConfig.HttpList();
                    Map<String, Object> item = downloadList.get(i);
                    httpList.url = (String) item.get("url");
                    httpList.max_data_size = (int) item.get("max_data_size");
                    httpList.max_duration = (int) item.get("max_duration");
                    httpList.max_speed = (int) item.get("max_speed");
                    downloadConfig.add(httpList);
                }
            }

            List<Map<String, Object>> uploadList = (List<Map<String, Object>>) configMap.get("http_upload_list");
            List<NetworkDiagnoseConfig.HttpList> uploadConfig = null;
            // Built the same way as the download list, including null for a missing or empty list.
            if (uploadList != null && !uploadList.isEmpty()) {
                uploadConfig = new ArrayList<>();
                for (int i = 0; i < uploadList.size(); i++) {
                    NetworkDiagnoseConfig.HttpList httpList = new NetworkDiagnoseConfig.HttpList();
                    Map<String, Object> item = uploadList.get(i);
                    httpList.url = (String) item.get("url");
                    httpList.max_data_size = (int) item.get("max_data_size");
                    httpList.max_duration = (int) item.get("max_duration");
                    httpList.max_speed = (int) item.get("max_speed");
                    uploadConfig.add(httpList);
                }
            }

            // One config object is created and reused, and each startAnalyze call overwrites all
            // nine fields.
            if (config == null) {
                config = new NetworkDiagnoseConfig();
            }
            config.cpu_freq = cpuFreq;
            config.nic_speed_interval = nicSpeedInterval;
            config.ping_times = pingTimes;
            config.ping_interval = pingInterval;
            config.ping_list = pingList;
            config.trace_route_list = traceRouteList;
            config.iperf_list = iperfList;
            config.http_download_list = downloadConfig;
            config.http_upload_list = uploadConfig;

            // The analyzer is built only when none exists, so its uid comes from the first start
            // after creation or release.
            if (analyzer == null) {
                analyzer = new NetworkAnalyzer(uid, config);
            }
            analyzer.startAnalyze(new AnalyzeProgressListener() {

                // Each run gets its own builder, which collects every partial result for the final
                // reply.
                public StringBuilder resultBuilder = new StringBuilder();

                @Override
                public void onAnalyzeStart() {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onAnalyzeFailed(String res) {
                    // A failure is answered as error code "-1" with the analyzer's message.
                    result.error("-1", res, null);
                }

                @Override
                public void onAnalyzeResult(String res) {
                    // Each chunk is kept for the final reply and, when a listener is attached,
                    // also streamed right away.
                    resultBuilder.append(res);
                    if (eventSink != null) {
                        eventSink.success(res);
                    }
                }

                @Override
                public void onAnalyzeFinish() {
                    endTime = System.currentTimeMillis();
                    // Integer division truncates to whole seconds, so a run of 2500 ms reports 2.
                    long time = (endTime-startTime)/1000;
                    resultBuilder.append("历时："+time+"秒");
                    // The reply is the collected text followed by the elapsed-seconds label.
                    result.success(resultBuilder.toString());
                }
            });
        } else if (call.method.equals("release")) {
            // Repeated release calls are harmless; nulling the field makes the next start build a
            // fresh analyzer with that call's uid.
            if (analyzer != null) {
                analyzer.release();
                analyzer = null;
            }
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
