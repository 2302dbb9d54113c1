/*
 * Checks the capture factory the plugin installs on the room plugin: creating ktv twice gives the
 * same device, which after the main thread idles is player 0's video data callback with format 4,
 * and destroying it clears that callback. The player is inspected only after Dart.idle, as the
 * test expects that link to be made and undone by pending main-thread work.
 */
package app.plugin.ktv;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertEquals;

import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoliveroomplugin.ZegoLiveRoomPlugin;
import com.zego.zegoliveroomplugin.module.mediaplayer.ZegoMediaPlayerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Dart;

@RunWith(RobolectricTestRunner.class)
public class KtvPluginTest {

    @Test
    public void attachInstallsCaptureFactoryFedByThePlayer() {
        Dart.start();
        ZegoVideoCaptureDevice device = ZegoLiveRoomPlugin.videoCaptureFactory.create("ktv");
        assertSame(device, ZegoLiveRoomPlugin.videoCaptureFactory.create("ktv"));
        Dart.idle();
        ZegoMediaPlayerController player = ZegoMediaPlayerController.getInstance(0);
        assertSame(device, player.videoDataCallback);
        assertEquals(4, player.videoDataFormat);
        ZegoLiveRoomPlugin.videoCaptureFactory.destroy(device);
        Dart.idle();
        assertNull(player.videoDataCallback);
    }
}
