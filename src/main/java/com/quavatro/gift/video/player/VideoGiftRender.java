/*
 * Draws an external OES video texture, whose frames hold an alpha mask in the left half and colour
 * in the right, onto an EGL surface as one full-screen quad with transparency. start builds the GL
 * context, the window surface for the given Surface, the shader program and the quad buffers, each
 * only while its field is still unset, so repeated calls reuse them. renderTexture then draws one
 * frame per call and presents it, and stop deletes the program and releases the surface and
 * context. The public fields carry this state between the three calls, and renderTexture returns
 * at once until start has created the context.
 */
package com.quavatro.gift.video.player;

import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class VideoGiftRender
{
    /**
     * Passes the quad corners straight through as clip-space positions and hands each texture
     * coordinate to the fragment stage unchanged.
     */
    public static final String VIDEOGIFT_VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec2 texCoord;\n" +
            "varying highp vec2 v_textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    v_textureCoordinate = texCoord;\n" +
            "}";

    // Left half of the frame holds the alpha mask, right half the colour.
    public static final String VIDEOGIFT_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 v_textureCoordinate;\n" +
            "uniform samplerExternalOES u_texture_1;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 tGray = texture2D(u_texture_1, vec2(v_textureCoordinate.x/2.0, v_textureCoordinate.y));\n" +
            "    lowp vec4 tColor = texture2D(u_texture_1, vec2(v_textureCoordinate.x/2.0 + 0.5, v_textureCoordinate.y));\n" +
            "    gl_FragColor.rgb = tColor.rgb;\n" +
            "    gl_FragColor.a = tGray.r;\n" +
            "}";

    /**
     * Four x,y corners in triangle-strip order (top-right, top-left, bottom-right, bottom-left)
     * spanning clip space from -1 to 1.
     */
    public static final float  VERTICES[] = {
            1.0f, 1.0f,
            -1.0f, 1.0f,
            1.0f, -1.0f,
            -1.0f, -1.0f
    };
    /**
     * Matches VERTICES corner by corner: the top corners (y = 1) get v = 0 and the bottom corners
     * get v = 1.
     */
    public static final float TEXCOORD[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    /**
     * Created by start and set back to null by stop; while it is null, renderTexture and
     * getEglContext do nothing.
     */
    public PGGLContextManagerGL14 m_pGlContext = null;
    public EGLSurface mRenderSurface = null;
    /**
     * -1 means not yet built; start checks it before loading the program and stop checks it before
     * deleting.
     */
    public int mProgramId = -1;
    /**
     * Looked up from mProgramId in start and stays -1 until then.
     */
    public int mAttrPosition = -1;
    public int mAttrTexCoord = -1;
    public int mUniformTexId = -1;
    public FloatBuffer mVerticesBuffer = null;
    public FloatBuffer mTexcoordBuffer = null;

    /**
     * Viewport size passed to start and applied by renderTexture on every frame.
     */
    public int     mRenderWidth = 0;
    public int     mRenderHeight = 0;

    /**
     * Loops until glGetError returns GL_NO_ERROR, so errors raised by earlier calls do not carry
     * over to the next check.
     */
    public static void checkGlError(String op, String funcName) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            String msg = funcName + ": glError " + error;
        }
    }

    /**
     * Compiles both shaders and links them, returning 0 when either shader fails to compile or the
     * link status is not positive, otherwise the program handle. Shaders are deleted only after a
     * successful link; GL keeps an attached shader until its program is deleted.
     */
    private int loadProgram(String pVertexShaderSource, String pFragmentShaderSource) {
        int vertexShader;
        int fragmentShader;
        int programHandle;
        int[] linkStatus = new int[1];

        vertexShader = loadShader(pVertexShaderSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }

        fragmentShader = loadShader(pFragmentShaderSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0)
        {
            return 0;
        }
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        GLES20.glLinkProgram(programHandle);

        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] <= 0)
        {
            return 0;
        }
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return programHandle;
    }
    /**
     * Returns the shader handle, or 0 on a compile failure, which loadProgram treats as failure.
     */
    private int loadShader(String pSource, int pType) {
        int shaderHandle = 0;
        int[] compiled = new int[1];

        shaderHandle = GLES20.glCreateShader(pType);
        GLES20.glShaderSource(shaderHandle, pSource);
        GLES20.glCompileShader(shaderHandle);
        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String msg = "Compilation\n" + GLES20.glGetShaderInfoLog(shaderHandle);
            shaderHandle = 0;
        }
        return shaderHandle;
    }

    /**
     * Exposes this renderer's context so other GL code can share it; null before start and after
     * stop.
     */
    public EGLContext getEglContext() {
        if (m_pGlContext != null) {
            return m_pGlContext.getEglContext();
        } else {
            return null;
        }
    }

    /**
     * Draws one frame: makes the render surface current, binds the external texture to unit 0,
     * draws the four-vertex strip through the program, then presents. Exceptions are caught, so a
     * failed frame never reaches the caller.
     */
    public void renderTexture(int pTextureId) {
        if (m_pGlContext == null) {
            return;
        }
        try {
            if (pTextureId == -1) {
                m_pGlContext.makeThisToCurrent(mRenderSurface);
                GLES20.glClearColor(0f, 0f, 0f, 0.0f);
                m_pGlContext.presentToThis(mRenderSurface);
            }
            m_pGlContext.makeThisToCurrent(mRenderSurface);
            GLES20.glViewport(0, 0, mRenderWidth, mRenderHeight);
            GLES20.glClearColor(0f, 0f, 0f, 0.0f);

            // The sampler uniform is set to 0 below, so the texture has to be bound on unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            checkGlError("render", "glActiveTexture");

            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, pTextureId);
            checkGlError("render", "glBindTexture");

            GLES20.glUseProgram(mProgramId);
            checkGlError("render", "glUseProgram render");

            GLES20.glUniform1i(mUniformTexId, 0);
            checkGlError("render", "glUniform1i");

            GLES20.glEnableVertexAttribArray(mAttrPosition);
            checkGlError("render", "glEnableVertexAttribArray");

            GLES20.glEnableVertexAttribArray(mAttrTexCoord);
            checkGlError("render", "glEnableVertexAttribArray");

            // Two floats per vertex, tightly packed (stride 0), read from the direct buffers that
            // start filled.
            GLES20.glVertexAttribPointer(mAttrPosition, 2, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);
            GLES20.glVertexAttribPointer(mAttrTexCoord, 2, GLES20.GL_FLOAT, false, 0, mTexcoordBuffer);
            // Four vertices as GL_TRIANGLE_STRIP give two triangles covering the whole quad.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(mAttrPosition);
            GLES20.glDisableVertexAttribArray(mAttrTexCoord);

            // Leaves no program or external texture bound after the draw, so later GL work on this
            // context starts without them.
            GLES20.glUseProgram(0);
            checkGlError("render", "VideoGiftRender glDrawArrays render1");

            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            m_pGlContext.presentToThis(mRenderSurface);

        } catch (Exception e) {
            String msg = "Exception renderTexture:" + e.getMessage();
        }
    }

    /**
     * Returns false only when pSurface is null. The size is stored on every call, but the surface
     * is created once, so a later call with another Surface keeps drawing to the first one until
     * stop clears it.
     */
    public boolean start(Surface pSurface, int pWidth, int pHeight) {
        if (pSurface == null) {
            return false;
        }
        mRenderWidth = pWidth;
        mRenderHeight = pHeight;

        if (m_pGlContext == null) {
            m_pGlContext = new PGGLContextManagerGL14();
            m_pGlContext.initGLContext(1);
            m_pGlContext.addSurface(null);
            m_pGlContext.activateOurGLContext();
        }

        if (mRenderSurface == null) {
            mRenderSurface = m_pGlContext.createEGLSurface(new EGLBase10.MySurfaceHolder(pSurface));
        }

        if (mProgramId == -1) {
            mProgramId = loadProgram(VIDEOGIFT_VERTEX_SHADER, VIDEOGIFT_FRAGMENT_SHADER);
            if (mProgramId >= 0) {
                // Locations are read right after the link because they stay fixed for the life of
                // the program.
                mAttrPosition = GLES20.glGetAttribLocation(mProgramId, "position");
                mAttrTexCoord = GLES20.glGetAttribLocation(mProgramId, "texCoord");
                mUniformTexId = GLES20.glGetUniformLocation(mProgramId, "u_texture_1");
            }
        }

        if (mVerticesBuffer == null) {
            // 8 floats of 4 bytes each. Native byte order is needed because GL reads the direct
            // buffer memory as it is, and position(0) rewinds after put so drawing starts at the
            // first vertex.
            mVerticesBuffer = ByteBuffer.allocateDirect(8 * 4)
                    .order(java.nio.ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mVerticesBuffer.put(VERTICES);
            mVerticesBuffer.position(0);
        }

        if (mTexcoordBuffer == null) {
            mTexcoordBuffer = ByteBuffer.allocateDirect(8 * 4)
                    .order(java.nio.ByteOrder.nativeOrder())
                    .asFloatBuffer();
            mTexcoordBuffer.put(TEXCOORD);
            mTexcoordBuffer.position(0);
        }

        return true;
    }

    /**
     * Releases in reverse order of start: program, then window surface, then context. Each field
     * is reset, so a later start rebuilds it.
     */
    public void stop() {
        if (mProgramId != -1) {
            GLES20.glDeleteProgram(mProgramId);
            mProgramId = -1;
        }

        if (mRenderSurface != null) {
            m_pGlContext.releaseThisSurface(mRenderSurface);
            mRenderSurface = null;
        }

        if (m_pGlContext != null) {
            m_pGlContext.releaseSurface();
            m_pGlContext.releaseContext();
            m_pGlContext = null;
        }
    }
}
