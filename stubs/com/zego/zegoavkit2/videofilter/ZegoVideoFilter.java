// Stand-in for the Zego SDK's external video filter base: the members the app's filter overrides.
package com.zego.zegoavkit2.videofilter;

import android.graphics.SurfaceTexture;

import java.nio.ByteBuffer;

public abstract class ZegoVideoFilter {

    public interface Client {
        void onProcessCallback(int textureId, int width, int height, long timestamp);

        void destroy();
    }

    public abstract void allocateAndStart(Client client);

    public abstract void stopAndDeAllocate();

    public abstract int supportBufferType();

    public abstract int dequeueInputBuffer(int width, int height, int stride);

    public abstract ByteBuffer getInputBuffer(int index);

    public abstract void queueInputBuffer(int index, int width, int height, int stride, long timestamp);

    public abstract SurfaceTexture getSurfaceTexture();

    public abstract void onProcessCallback(int textureId, int width, int height, long timestamp);
}
