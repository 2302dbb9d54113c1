// Stand-in for Flutter's PlatformChannel: holds the platform message handler.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class PlatformChannel {
    private PlatformMessageHandler platformMessageHandler;

    /**
     * Executor ignored: no messages ever reach the handler.
     */
    public PlatformChannel(DartExecutor dartExecutor) {
    }

    public void setPlatformMessageHandler(PlatformMessageHandler handler) {
        this.platformMessageHandler = handler;
    }

    public interface PlatformMessageHandler {
    }
}
