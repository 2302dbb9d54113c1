/*
 * Attaches a fixed list of plugins to one engine in a fixed order. Most are added straight to the
 * engine's plugin registry, and a few register through registrars taken from a single shim
 * registry. Adding a plugin means one more line of either kind.
 */
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;

/**
 * Registers the app's plugins that the host set in EngineManager does not add: one plugin per
 * channel. v1-only plugins are served through the shim registry.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        // One shim serves every registrar-based plugin below, and each registrarFor key is that
        // plugin's class name.
        ShimPluginRegistry shim = new ShimPluginRegistry(flutterEngine);
        app.flutter.network.TalrivanNetworkPlugin.registerWith(shim.registrarFor("app.flutter.network.TalrivanNetworkPlugin"));
        // Adding to the engine's registry attaches the plugin at once, so onAttachedToEngine calls
        // run in the order of these lines.
        flutterEngine.getPlugins().add(new app.diagnose.NetworkDiagnosePlugin());
        flutterEngine.getPlugins().add(new com.obronix.common.connsdk.connsdk_plugin.ConnsdkPlugin());
        flutterEngine.getPlugins().add(new spine.texture.plugin.SpineTexturePlugin());
        // Named without a package because the class sits in io.flutter.plugins, as does
        // NotificationPlugin below.
        flutterEngine.getPlugins().add(new SpineFlutterPlugin());
        flutterEngine.getPlugins().add(new com.quavatro.gift.video.GiftVideoPlayerPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.videogift.VideoGiftPlugin());
        flutterEngine.getPlugins().add(new app.beauty.BeautyPlugin());
        flutterEngine.getPlugins().add(new app.plugin.ktv.KtvPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.videocall.TalriVanVideoCallPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.notification.LocalNotificationPlugin());
        flutterEngine.getPlugins().add(new app.badge.BadgePlugin());
        flutterEngine.getPlugins().add(new app.location.txmap.LocationTxmapPlugin());
        flutterEngine.getPlugins().add(new app.logger.LoggerPlugin());
        flutterEngine.getPlugins().add(new app.location.LocationPlugin());
        flutterEngine.getPlugins().add(new app.location.logupload.LogUploadPlugin());
        flutterEngine.getPlugins().add(new NotificationPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.oaid.OaidPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.shuzilm.ShuzilmPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.tongdun.TongDunPlugin());
        flutterEngine.getPlugins().add(new com.talrivan.faceverify.FaceVerifyPlugin());
        // These last two register after every engine plugin is attached.
        com.talrivan.flutter_vas_dolly.FlutterVasDollyPlugin.registerWith(
                shim.registrarFor("com.talrivan.flutter_vas_dolly.FlutterVasDollyPlugin"));
        io.flutter.plugins.analytics.DataAnalyticsPlugin.registerWith(
                shim.registrarFor("io.flutter.plugins.analytics.DataAnalyticsPlugin"));
    }
}
