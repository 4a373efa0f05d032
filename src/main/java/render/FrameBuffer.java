/*
 * Wraps one GL framebuffer with an RGBA color texture and a 16-bit depth renderbuffer for
 * offscreen drawing. bind() creates these objects lazily and rebuilds them when the size changes,
 * then leaves the framebuffer bound with a matching viewport. unbind() returns to the default
 * framebuffer, and getTextureId() exposes the color texture for sampling after drawing. All calls
 * issue GLES20 commands, so they must run on the thread whose current GL context owns these
 * objects.
 */
package render;

import android.opengl.GLES20;

/**
 * 离屏帧缓冲：颜色纹理 + 深度缓冲，首次绑定或尺寸变化时创建
 */
public class FrameBuffer {
    private int frameBufferId;
    private int textureId;
    private int depthBufferId;
    private int width;
    private int height;

    public FrameBuffer() {
    }

    public void bind(int width, int height) {
        // A zero id means nothing exists yet or release() ran; a change of either dimension also
        // rebuilds, since the texture and depth storage are allocated at a fixed size.
        if (frameBufferId == 0 || width != this.width || height != this.height) {
            release();
            create(width, height);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glViewport(0, 0, width, height);
    }

    private void create(int width, int height) {
        this.width = width;
        this.height = height;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Passing null allocates storage without uploading pixels; the contents are undefined
        // until something is drawn.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The same one-element array is reused for each generated id, so each id is copied out
        // before the next glGen call.
        GLES20.glGenRenderbuffers(1, ids, 0);
        depthBufferId = ids[0];
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferId);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, depthBufferId);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        // GL objects are deleted only when a framebuffer exists, but the ids are zeroed in every
        // case so the next bind() recreates them; width and height are kept, and the zero id alone
        // forces the rebuild.
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            GLES20.glDeleteRenderbuffers(1, new int[]{depthBufferId}, 0);
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        frameBufferId = 0;
        depthBufferId = 0;
        textureId = 0;
    }
}
