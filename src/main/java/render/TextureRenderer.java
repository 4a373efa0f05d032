/*
 * Draws one texture as a flat rectangle 2 units high, with a width that follows the texture's
 * aspect ratio. The constructor needs a current GL context to compile the program. setTexture
 * stores a default texture and size, and setOrtho sets the projection and the drawing area. draw()
 * fills a four-vertex strip, applies projection times a -1 z translation, and draws it once or
 * once per half of the screen.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dorlara.imagebrowserlibrary.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.distortion.GlShaderUtils;
import app.distortion.ShaderLoader;

/**
 * 平面纹理渲染：正交投影下按图片宽高比画一个贴图矩形
 */
public class TextureRenderer {
    private final int program;
    private final int positionLoc;
    private final int texCoordLoc;
    private final int mvpMatrixLoc;
    private final int textureLoc;
    private final FloatBuffer vertexBuffer;
    private final float[] projectionMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    private TextureRendererCallback.Listener listener;
    private int screenWidth;
    private int screenHeight;
    private int viewportX;
    /**
     * -1 marks no default texture, so draw(-1, ...) before setTexture returns without drawing.
     */
    private int textureHandle = -1;
    private int textureWidth;
    private int textureHeight;

    public TextureRenderer(Context context, int screenWidth, int screenHeight, TextureRendererCallback.Listener listener) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.listener = listener;
        // Four vertices of four floats (x, y, u, v) at 4 bytes each make 64 bytes, rewritten on
        // every draw.
        vertexBuffer = ByteBuffer.allocateDirect(4 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int vs = GlShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER,
                ShaderLoader.readRawResource(context, R.raw.no_color_rect_view_vertex_shader));
        int fs = GlShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER,
                ShaderLoader.readRawResource(context, R.raw.no_color_rect_view_fragment_shader));
        program = GlShaderUtils.createProgram(vs, fs, new String[]{"aPosition", "aTexCoord"});
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "uTexture");
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    public void setListener(TextureRendererCallback.Listener listener) {
        this.listener = listener;
    }

    public void setViewportX(int viewportX) {
        this.viewportX = viewportX;
    }

    public void setTexture(int handle, int width, int height) {
        this.textureHandle = handle;
        this.textureWidth = width;
        this.textureHeight = height;
    }

    public void setOrtho(int width, int height, float left, float right, float bottom, float top, float near, float far) {
        this.screenWidth = width;
        this.screenHeight = height;
        Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * 画当前纹理；handle 为 -1 时用 setTexture 设置的纹理，没有纹理时只留下空白画面
     *
     * @param handle      纹理 id，-1 表示当前纹理
     * @param width       纹理宽，-1 表示当前纹理的宽
     * @param height      纹理高，-1 表示当前纹理的高
     * @param splitScreen 左右分屏各画一次
     * @param flipY       上下翻转（离屏纹理）
     */
    public void draw(int handle, int width, int height, boolean splitScreen, boolean flipY) {
        // A negative handle falls back to the stored texture, while width and height fall back
        // when they are not positive, so 0 also selects the stored size; a handle of 0 passes here
        // and is rejected by the check below.
        int texture = handle >= 0 ? handle : textureHandle;
        int w = width > 0 ? width : textureWidth;
        int h = height > 0 ? height : textureHeight;
        // The viewport is set before the early return, so a skipped draw still leaves it covering
        // the whole area.
        GLES20.glViewport(viewportX, 0, screenWidth, screenHeight);
        if (texture <= 0 || w <= 0 || h <= 0) {
            return;
        }
        // 矩形高为 2（-1..1），宽按图片宽高比
        float halfWidth = (float) w / h;
        // With flipY the top edge samples v = 0 and the bottom edge v = 1, the reverse of the
        // default mapping.
        float top = flipY ? 0f : 1f;
        float bottom = flipY ? 1f : 0f;
        vertexBuffer.position(0);
        // Vertex order bottom-left, bottom-right, top-left, top-right forms the two triangles of
        // the strip.
        vertexBuffer.put(new float[]{
                -halfWidth, -1f, 0f, bottom,
                halfWidth, -1f, 1f, bottom,
                -halfWidth, 1f, 0f, top,
                halfWidth, 1f, 1f, top});
        Matrix.setIdentityM(mvpMatrix, 0);
        // The quad sits at z = -1 in eye space, so the near and far values passed to setOrtho must
        // bracket distance 1 for it to be visible.
        Matrix.translateM(mvpMatrix, 0, 0f, 0f, -1f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix.clone(), 0);

        GLES20.glUseProgram(program);
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(textureLoc, 0);
        int eyes = splitScreen ? 2 : 1;
        // Both halves get the same vertices and matrix; with screenWidth 1920 each eye gets a
        // 960-pixel viewport, starting at viewportX and at viewportX + 960.
        int eyeWidth = screenWidth / eyes;
        for (int eye = 0; eye < eyes; eye++) {
            GLES20.glViewport(viewportX + eye * eyeWidth, 0, eyeWidth, screenHeight);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }
}
