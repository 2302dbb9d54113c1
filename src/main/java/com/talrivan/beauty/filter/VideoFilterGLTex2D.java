/*
 * A video filter that works on GL textures. On the first nonempty frame it creates a framebuffer,
 * sizes RGBA and NV21 buffers and creates a native effects handle. Every later frame is read back
 * to RGBA, converted to NV21 for face detection, processed on the GPU by the native effect, and
 * drawn through a TextureDrawer before it goes back to the client. Frame work runs under a lock on
 * the instance. The license check and asset copy are static flags set from the constructor.
 * stopAndDeAllocate releases everything and resets firstFrame, so the next frame initializes
 * again.
 */
package com.talrivan.beauty.filter;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.YUVTools.YUVTools;
import com.quavatro.inke.effects.EffectsNative;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import beauty.gl.OnCompleteListener;
import beauty.gl.TextureDrawer;

public class VideoFilterGLTex2D extends ZegoVideoFilter {

    /**
     * Shared by all instances and set only when checkLicense returns 0, so after a failed check
     * the next constructor tries again.
     */
    public static boolean licenseChecked = false;
    /**
     * Stays true only if all four asset copies succeeded. While it is false, onProcessCallback
     * skips all effect work and passes frames through.
     */
    public static boolean modelsCopied = false;

    public TextureDrawer imageFilter = null;
    public Client client = null;
    public Context context = null;

    /**
     * Makes the next nonempty frame run the one-time setup. stopAndDeAllocate sets it back to
     * true.
     */
    public boolean firstFrame = true;
    /**
     * -1 means no native handle. initEffect creates one only while it is -1, and applyParams does
     * nothing while it is -1.
     */
    public int effectHandle = -1;
    /**
     * 0 means no framebuffer has been generated yet. It is created once and reused across restarts
     * until stopAndDeAllocate deletes it.
     */
    public int framebuffer = 0;
    public float matrix[] = new float[16];
    /**
     * Sized to width*height*3/2 on the first frame. For example, 640x480 gives 460800 bytes.
     */
    public byte[] nv21Buffer = null;
    public byte[] argbBytes = null;
    /**
     * Holds width*height*4 RGBA bytes. For 640x480 that is 1228800, and argbBytes has the same
     * length.
     */
    public ByteBuffer argbBuffer = null;

    public OnCompleteListener effectsListener;

    public VideoFilterGLTex2D(Context context) {
        Point point = new Point();
        this.context = context;
        if (!licenseChecked) {
            int effectsRes = EffectsNative.checkLicense("YOUR_EFFECTS_LICENSE");
            if (0 != effectsRes) {
                String errMsg = "Error: Check Effects License, code is " + effectsRes;
                licenseChecked = false;
            } else {
                if (!modelsCopied) {
                    // The non-short-circuit &= still runs every later copy after a failure, but
                    // the flag stays false once any copy fails.
                    modelsCopied = copyAsset(this.context, "face_reshape_eagle.model");
                    modelsCopied &= copyAsset(this.context, "face_white.png");
                    modelsCopied &= copyAsset(this.context, "libgbdfbmjnfou_32.so");
                    modelsCopied &= copyAsset(this.context, "libgbdfefufdu98.so");
                }
                licenseChecked = true;
            }
        }
        // The identity matrix is passed unchanged to every process call.
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * Returns true when GL reports a pending error. glGetError also clears the flag it returns, so
     * a later check sees only new errors.
     */
    public static boolean checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError 0x" + Integer.toHexString(error);
            return true;
        }
        return false;
    }

    /**
     * The stored client receives every output texture and is destroyed in stopAndDeAllocate.
     */
    @Override
    public void allocateAndStart(Client client) {
        this.client = client;
    }

    @Override
    public void stopAndDeAllocate() {
        // Each resource is released only if it exists, and its sentinel is reset so a later start
        // can create it again.
        if (-1 != effectHandle) {
            EffectsNative.uninit(effectHandle);

            effectHandle = -1;
        }

        if (0 != framebuffer) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }

        if (null != imageFilter) {
            imageFilter.release();
            imageFilter = null;
        }

        checkGlError("stopAndDeAllocate");
        client.destroy();
        client = null;
        // The next frame after a restart redoes onFirstRender and the drawer init.
        firstFrame = true;
    }

    @Override
    public int dequeueInputBuffer(int width, int height, int stride) {
        // 本滤镜不使用此函数
        return 0;
    }

    @Override
    public void queueInputBuffer(int index, int width, int height, int stride, long timestamp) {
        // 本滤镜不使用此函数
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        // 本滤镜不使用此函数
        return null;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        // 本滤镜不使用此函数
        return null;
    }

    /**
     * 获取滤镜处理的buffer类型
     */
    @Override
    public int supportBufferType() {
        return 32;
    }

    @Override
    public void onProcessCallback(int textureID, int width,
                                  int height, long referenceTimeMillisecond) {
        int ret = -1;

        // A zero-sized frame is passed straight through, without the lock and without setup, since
        // buffers sized from it would be empty.
        if(0 == width || 0 == height){
            client.onProcessCallback(textureID, width, height, referenceTimeMillisecond);
            return;
        }
        synchronized (VideoFilterGLTex2D.this) {
            if (null != context && modelsCopied) {
                // The drawer is reused if one is still held, but init runs again with the current
                // frame size.
                if (firstFrame) {
                    onFirstRender(width, height);
                    if (null == imageFilter) {
                        imageFilter = new TextureDrawer();
                    }
                    imageFilter.init(width, height, false, true, false);
                    firstFrame = false;
                }

                // 从纹理中把RGBA数据读进byte[]缓冲中
                readFrame(textureID, argbBuffer, width, height);
                // readFrame leaves the buffer position at 0, so this copies the whole frame. The
                // bytes are converted to NV21 for detect, and then process works on the texture
                // itself with the identity matrix.
                argbBuffer.get(argbBytes, 0, argbBytes.length);
                // RGBA转NV21
                YUVTools.ARGBToNV21(argbBytes, nv21Buffer, width, height);
                // NV21做人脸检测
                EffectsNative.detect(effectHandle,
                        nv21Buffer,
                        width, height, 0, 0, 0, false, System.currentTimeMillis());
                // 美颜滤镜处理
                ret = EffectsNative.process(effectHandle, textureID, matrix, System.currentTimeMillis());

                // The result is ignored. Any error is only read and cleared.
                checkGlError("VideoFilterGLTex2D::onProcessCallback");
            }

            // A positive result from process is the id of the processed texture. Otherwise the
            // input texture is drawn as is; without effects it is passed through.
            textureID = (ret > 0) ? ret : textureID;
            // imageFilter exists only after first-frame setup. Otherwise, for example when models
            // were not copied, the client gets the original texture.
            int processedTextureId = imageFilter != null ? imageFilter.draw(textureID, 0) : textureID;
            // 把处理后的纹理交回客户端
            client.onProcessCallback(processedTextureId, width, height, referenceTimeMillisecond);
        }
    }

    /**
     * Returns the app's external files directory path, or null when context is null.
     */
    public static String getModelDir(Context context) {
        String modelsDir = null;
        if (null != context) {
            File externalFilesDir = context.getExternalFilesDir(null);
            modelsDir = externalFilesDir.getAbsolutePath();
        }
        return modelsDir;
    }

    /**
     * A path whose asset list is nonempty is treated as a directory: it is created and each child
     * is copied recursively. Any other path is copied as a single file in 1024-byte chunks, unless
     * the destination already exists. Results of the recursive calls are ignored, so only a
     * top-level exception or a null or empty argument returns false. An empty asset directory is
     * opened as a file, which fails and returns false.
     */
    public static boolean copyAssets(
            Context context,
            String assetsDir,
            String outDir) {
        try {
            if (null == assetsDir || null == outDir ||
                    assetsDir.isEmpty() || outDir.isEmpty()) {
                return false;
            }
            String[] fileNames = context.getAssets().list(assetsDir);
            File outDirFile = new File(outDir);
            if (fileNames.length > 0) {
                outDirFile.mkdirs();
                for (String fileName : fileNames) {
                    String srcFile = assetsDir + File.separator + fileName;
                    String dstFile = outDir + File.separator + fileName;
                    copyAssets(context, srcFile, dstFile);
                }
            } else {
                if (!outDirFile.exists()) {
                    InputStream is = context.getAssets().open(assetsDir);
                    FileOutputStream fos = new FileOutputStream(outDirFile);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * For example, "face_white.png" is copied to the models directory under the same name.
     */
    public static boolean copyAsset(Context context, String modelName) {
        final String modelsDir = getModelDir(context);
        return copyAssets(context,
                modelName,
                modelsDir + File.separator + modelName);
    }

    /**
     * Runs only while there is no handle. It creates the handle, sets the output size, and
     * initializes the detector from the models directory. It then notifies the listener, so the
     * factory's onComplete runs just once per created handle.
     */
    public final void initEffect(int frameWidth, int frameHeight, Context context) {
        if (-1 == effectHandle) {
            final String modelsDir = getModelDir(context);
            effectHandle = EffectsNative.init(
                    this,
                    "loadImage",
                    frameWidth,
                    frameHeight,
                    context.getAssets());
            EffectsNative.setOutput(effectHandle,
                    frameWidth,
                    frameHeight,
                    -1);
            EffectsNative.initDetector(effectHandle,
                    modelsDir,
                    EffectsNative.IKCV_INFER_MASK_FACEALIMENT,
                    null);
            if (null != effectsListener) {
                effectsListener.onComplete();
            }
        }
    }

    /**
     * Attaches the texture as color attachment 0 of the private framebuffer and reads width*height
     * RGBA pixels from the origin. It then detaches the texture and rebinds the default
     * framebuffer, so later GL drawing is unaffected. The buffer must hold at least width*height*4
     * bytes.
     */
    public final void readFrame(int textureID,
                           ByteBuffer byteBuffer,
                           int frameWidth,
                           int frameHeight) {
        byteBuffer.clear();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                textureID,
                0);
        GLES20.glReadPixels(0, 0,
                frameWidth,
                frameHeight,
                GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                byteBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                0,
                0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        byteBuffer.clear();
    }

    /**
     * Runs on the first nonempty frame. The framebuffer is generated only if absent, but both byte
     * buffers are reallocated to the current size each time.
     */
    public final void onFirstRender(int width, int height) {
        // 创建帧缓冲
        if (0 == framebuffer) {
            final int[] framebuffers = new int[1];
            GLES20.glGenFramebuffers(1, framebuffers, 0);
            framebuffer = framebuffers[0];
        }

        // 分配RGBA和NV21缓冲
        argbBuffer = ByteBuffer.allocate(width * height * 4);
        // A separate array is needed because ARGBToNV21 takes a byte[] rather than the ByteBuffer.
        argbBytes = new byte[argbBuffer.capacity()];
        nv21Buffer = new byte[width * height * 3 / 2];

        initEffect(width, height, context);

        checkGlError("VideoFilterGLTex2D::onFirstRender");
    }

    public void setOnEffectsNativeSetupListener(OnCompleteListener listener) {
        effectsListener = listener;
    }

    /**
     * Before the first frame creates the handle, the parameter is dropped without effect.
     */
    public void applyParams(int type, boolean boolOption, String stringOption) {
        if (-1 != effectHandle) {
            EffectsNative.applyEffectParam(effectHandle,
                    type,
                    boolOption,
                    stringOption,
                    0);
        } else {
            String errMsg = "Error: Effect handle is not created! Passed value: " + stringOption;
        }
    }
}
