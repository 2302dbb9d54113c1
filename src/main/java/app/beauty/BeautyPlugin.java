/*
 * Forwards beauty and face-reshape settings from Dart to the native filter. Attaching to the
 * engine creates the channel, registers this handler and initialises the filter with the
 * application context, so the filter is ready before any call arrives. Each recognised method
 * converts the Dart numbers to float and calls one setter, or all fifteen for a full update. Most
 * branches fall through to a single success(null) reply, while loadSticker replies with its path
 * and unknown names get notImplemented.
 */
package app.beauty;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import beauty.gl.BeautyFilter;

/**
 * Connects the "com.talrivan.cupid/beauty" channel to the BeautyFilter singleton, so every call acts
 * on that one shared instance.
 */
public class BeautyPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Assigned in onAttachedToEngine; onDetachedFromEngine reads it, so detaching before attaching
     * would throw.
     */
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // The name must match the channel name on the Dart side exactly, or calls never reach this
        // handler.
        channel = new MethodChannel(
                flutterPluginBinding.getFlutterEngine().getDartExecutor(),
                "com.talrivan.cupid/beauty"
        );
        channel.setMethodCallHandler(this);
        // Runs on every attach; the filter receives the application context, not an activity.
        BeautyFilter.getInstance().init(flutterPluginBinding.getApplicationContext());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only unhooks the handler; the filter singleton keeps its current settings.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("setBeautyBase")) {
            // Dart doubles arrive as java.lang.Double, so the cast unboxes and then narrows: 0.5
            // becomes 0.5f. A missing value throws NullPointerException, and an Integer (a Dart
            // int such as 1) throws ClassCastException.
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setBase(arg);
        } else if (call.method.equals("setBeautySmooth")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setSmooth(arg);
        } else if (call.method.equals("setBeautyWhite")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setWhite(arg);
        } else if (call.method.equals("setBeautyPink")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setPink(arg);
        } else if (call.method.equals("setBeautyRedden")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setRedden(arg);
        } else if (call.method.equals("setReshapeFaceThin")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setFaceThin(arg);
        } else if (call.method.equals("setReshapeEyeEnlarge")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setEyeEnlarge(arg);
        } else if (call.method.equals("setReshapeForeHead")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setForehead(arg);
        } else if (call.method.equals("setReshapeNoseThin")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setNoseThin(arg);
        } else if (call.method.equals("setReshapeMouth")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setMouth(arg);
        } else if (call.method.equals("setReshapeFaceLittle")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setFaceLittle(arg);
        } else if (call.method.equals("setReshapeChin")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setChin(arg);
        } else if (call.method.equals("setReshapeFaceNarrow")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setFaceNarrow(arg);
        } else if (call.method.equals("setReshapeCheek")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setCheek(arg);
        } else if (call.method.equals("setReshapeJaw")) {
            float arg = (float) (double) call.argument("value");
            BeautyFilter.getInstance().setJaw(arg);
        } else if (call.method.equals("setFullBeautyParams")) {
            // Every key read below must be present and hold a Double; a missing key or an int
            // value throws before any setter runs, so a bad map leaves all settings unchanged.
            HashMap arg = call.argument("beautyParams");
            double base = (double) arg.get("base");
            double smooth = (double) arg.get("smooth");
            double white = (double) arg.get("white");
            double pink = (double) arg.get("pink");
            double redden = (double) arg.get("redden");
            double faceThin = (double) arg.get("faceThin");
            double eyeEnlarge = (double) arg.get("eyeEnlarge");
            double foreHead = (double) arg.get("foreHead");
            double noseThin = (double) arg.get("noseThin");
            double mouth = (double) arg.get("mouth");
            double faceLittle = (double) arg.get("faceLittle");
            double chin = (double) arg.get("chin");
            double faceNarrow = (double) arg.get("faceNarrow");
            double cheek = (double) arg.get("cheek");
            double jaw = (double) arg.get("jaw");

            // Applies all fifteen values to the same singleton in one pass, in the same order as
            // the single-value methods.
            BeautyFilter beautyFilter = BeautyFilter.getInstance();
            beautyFilter.setBase((float) base);
            beautyFilter.setSmooth((float) smooth);
            beautyFilter.setWhite((float) white);
            beautyFilter.setPink((float) pink);
            beautyFilter.setRedden((float) redden);
            beautyFilter.setFaceThin((float) faceThin);
            beautyFilter.setEyeEnlarge((float) eyeEnlarge);
            beautyFilter.setForehead((float) foreHead);
            beautyFilter.setNoseThin((float) noseThin);
            beautyFilter.setMouth((float) mouth);
            beautyFilter.setFaceLittle((float) faceLittle);
            beautyFilter.setChin((float) chin);
            beautyFilter.setFaceNarrow((float) faceNarrow);
            beautyFilter.setCheek((float) cheek);
            beautyFilter.setJaw((float) jaw);
        } else if (call.method.equals("resetBeautyParams")) {
            BeautyFilter.getInstance().reset();
        } else if (call.method.equals("setFaceReshapeEnable")) {
            // Unboxed from Boolean, so a missing argument throws NullPointerException.
            boolean enable = (boolean) call.argument("enable");
            BeautyFilter.getInstance().setReshapeEnable(enable);
        } else if (call.method.equals("loadSticker")) {
            String stickerZipPath = call.argument("stickerZipPath");
            // The path is passed through unchecked and echoed back as the reply.
            BeautyFilter.getInstance().setMaterialPath(stickerZipPath);
            result.success(stickerZipPath);
            // Returns early so the result is not answered a second time at the shared reply below.
            return;
        } else {
            result.notImplemented();
            // Returns so that success(null) is not sent after notImplemented.
            return;
        }

        // The reply for every setter branch and reset; it is sent after the setter has run on this
        // thread.
        result.success(null);
    }
}
