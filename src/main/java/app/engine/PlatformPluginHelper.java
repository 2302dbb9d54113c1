/*
 * Swaps private fields of a Flutter PlatformPlugin through reflection. setActivity points the
 * plugin at another Activity. attachChannel moves the plugin's existing message handler onto a new
 * PlatformChannel and then stores that channel in the plugin. Both methods depend on the private
 * fields activity, mPlatformMessageHandler and platformChannel. If a field is absent, the stack
 * trace is printed and no further fields are written.
 */
package app.engine;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.platform.PlatformPlugin;

import java.lang.reflect.Field;

/**
 * 通过反射替换 PlatformPlugin 持有的 Activity 和 PlatformChannel
 */
public class PlatformPluginHelper {

    public PlatformPlugin platformPlugin;

    public void setPlatformPlugin(PlatformPlugin platformPlugin) {
        this.platformPlugin = platformPlugin;
    }

    public PlatformPlugin getPlatformPlugin() {
        return platformPlugin;
    }

    public void setActivity(PlatformPlugin plugin, Activity activity) {
        try {
            Field field = PlatformPlugin.class.getDeclaredField("activity");
            field.setAccessible(true);
            field.set(plugin, activity);
            // Access is turned back off after the write; this affects only this local Field
            // object.
            field.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }


    }

    public void attachChannel(PlatformPlugin plugin, PlatformChannel channel) {
        try {
            Field handlerField = PlatformPlugin.class.getDeclaredField("mPlatformMessageHandler");
            handlerField.setAccessible(true);
            // The handler is read before the channel is replaced, so the new channel forwards
            // platform messages to the same handler the plugin already uses.
            PlatformChannel.PlatformMessageHandler handler = (PlatformChannel.PlatformMessageHandler) handlerField.get(plugin);
            channel.setPlatformMessageHandler(handler);
            handlerField.setAccessible(false);

            // The plugin's own reference is switched to the new channel only after the handler has
            // been attached to it.
            Field field = PlatformPlugin.class.getDeclaredField("platformChannel");
            field.setAccessible(true);
            field.set(plugin, channel);
            field.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public static PlatformPluginHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public PlatformPluginHelper() {
    }

    public static class InstanceHolder {

        public static final PlatformPluginHelper INSTANCE = new PlatformPluginHelper();

        public static PlatformPluginHelper getInstance() {
            return INSTANCE;
        }
    }


}
