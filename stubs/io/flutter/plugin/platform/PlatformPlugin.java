// Stand-in for Flutter's PlatformPlugin: the field names are the ones the app sets by reflection.
package io.flutter.plugin.platform;

import android.app.Activity;

import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class PlatformPlugin {
    private Activity activity;
    private PlatformChannel platformChannel;
    private final PlatformChannel.PlatformMessageHandler mPlatformMessageHandler =
            new PlatformChannel.PlatformMessageHandler() {
            };

    public PlatformPlugin(Activity activity, PlatformChannel platformChannel) {
        this.activity = activity;
        this.platformChannel = platformChannel;
        platformChannel.setPlatformMessageHandler(mPlatformMessageHandler);
    }
}
