/*
 * Draws an image on the inside of a textured sphere around the eye. The constructor builds the
 * sphere mesh once into direct buffers and compiles the shader program, so it needs a current GL
 * context. loadMainImage and loadSecondImage replace the textures, and setPerspective or
 * setFrustum supply the projection and the drawing size. draw() combines the gesture angles and
 * the head matrix into one MVP and issues indexed triangles for each eye viewport. Until a
 * projection setter runs, the projection is identity and width and height are 0.
 */
package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.dorlara.imagebrowserlibrary.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.distortion.GlShaderUtils;
import app.distortion.ShaderLoader;

/**
 * 3D 场景渲染：图片贴在以相机为中心的球面内侧，按头部姿态旋转；分屏时左右眼各画一次，
 * 有第二张图（上下格式）时右眼使用第二张图
 */
public class SceneRenderer {
    /**
     * 41 rings of 81 vertices give 3321 vertices and 40 x 80 x 6 = 19200 indices; the largest
     * index, 3320, fits in a short.
     */
    private static final int STACKS = 40;
    private static final int SLICES = 80;
    private static final float RADIUS = 50.0f;

    private final FloatBuffer vertexBuffer;
    private final ShortBuffer indexBuffer;
    private final int indexCount;
    private final int program;
    private final int positionLoc;
    private final int texCoordLoc;
    private final int mvpMatrixLoc;
    private final int textureLoc;

    private int mainTexture;
    private int secondTexture;
    private int width;
    private int height;
    private int viewportX;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];

    public SceneRenderer(Context context) {
        float[] vertices = buildSphereVertices();
        short[] indices = buildSphereIndices();
        indexCount = indices.length;
        // Direct buffers in native order are needed because glVertexAttribPointer and
        // glDrawElements read client memory; each float takes 4 bytes and each short 2.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);
        indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(indices).position(0);

        int vs = GlShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, ShaderLoader.readRawResource(context, R.raw.sphere_vertex));
        int fs = GlShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, ShaderLoader.readRawResource(context, R.raw.sphere_frag));
        // The attribute and uniform names looked up below must match the sphere shader sources.
        program = GlShaderUtils.createProgram(vs, fs, new String[]{"aPosition", "aTexCoord"});
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        textureLoc = GLES20.glGetUniformLocation(program, "uTexture");
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    /**
     * 球面顶点 (x, y, z, u, v)，纬线 STACKS 段，经线 SLICES 段
     */
    static float[] buildSphereVertices() {
        // The seam column j = SLICES repeats the position of j = 0 with u = 1 instead of 0, so the
        // last quads span to the texture's right edge without wrapping back.
        float[] vertices = new float[(STACKS + 1) * (SLICES + 1) * 5];
        int k = 0;
        for (int i = 0; i <= STACKS; i++) {
            // theta runs from 0 at the top pole (y = RADIUS) to PI at the bottom pole, and v grows
            // from 0 at the top to 1 at the bottom; at phi = 0 the point lies on -z, in front of a
            // camera looking down -z.
            double theta = Math.PI * i / STACKS;
            for (int j = 0; j <= SLICES; j++) {
                double phi = 2 * Math.PI * j / SLICES;
                vertices[k++] = (float) (RADIUS * Math.sin(theta) * Math.sin(phi));
                vertices[k++] = (float) (RADIUS * Math.cos(theta));
                vertices[k++] = (float) (-RADIUS * Math.sin(theta) * Math.cos(phi));
                vertices[k++] = (float) j / SLICES;
                vertices[k++] = (float) i / STACKS;
            }
        }
        return vertices;
    }

    static short[] buildSphereIndices() {
        short[] indices = new short[STACKS * SLICES * 6];
        int k = 0;
        for (int i = 0; i < STACKS; i++) {
            for (int j = 0; j < SLICES; j++) {
                // a is the vertex at ring i, column j, and b is the one directly below it on ring
                // i + 1; each quad becomes the triangles (a, b, a+1) and (b, b+1, a+1).
                short a = (short) (i * (SLICES + 1) + j);
                short b = (short) (a + SLICES + 1);
                indices[k++] = a;
                indices[k++] = b;
                indices[k++] = (short) (a + 1);
                indices[k++] = b;
                indices[k++] = (short) (b + 1);
                indices[k++] = (short) (a + 1);
            }
        }
        return indices;
    }

    private static int uploadTexture(int oldTexture, Bitmap bitmap) {
        // The old texture is deleted first, so passing null clears the slot and returns 0.
        if (oldTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{oldTexture}, 0);
        }
        if (bitmap == null) {
            return 0;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return ids[0];
    }

    /**
     * 上传主图，返回纹理 id
     */
    public int loadMainImage(Bitmap bitmap) {
        mainTexture = uploadTexture(mainTexture, bitmap);
        return mainTexture;
    }

    /**
     * 上传第二张图（右眼），null 时清除
     */
    public void loadSecondImage(Bitmap bitmap) {
        secondTexture = uploadTexture(secondTexture, bitmap);
    }

    public void setPerspective(int width, int height, float fovy, float aspect, float near, float far) {
        this.width = width;
        this.height = height;
        Matrix.perspectiveM(projectionMatrix, 0, fovy, aspect, near, far);
    }

    public void setFrustum(int width, int height, float left, float right, float bottom, float top, float near, float far) {
        this.width = width;
        this.height = height;
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public void setViewportX(int viewportX) {
        this.viewportX = viewportX;
    }

    /**
     * @param target       -1 画到当前绑定的离屏缓冲，0 画到屏幕
     * @param offsetX      手势产生的水平旋转角度
     * @param offsetY      手势产生的垂直旋转角度
     * @param splitScreen  左右分屏
     * @param distortion   是否畸变（离屏画面之后再经畸变网格输出）
     * @param headView     头部旋转矩阵
     */
    public void draw(int target, float offsetX, float offsetY, boolean splitScreen, boolean distortion, float[] headView) {
        // For any other target the current framebuffer binding is left as is, so the caller binds
        // the offscreen buffer before drawing.
        if (target == 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.rotateM(viewMatrix, 0, offsetY, 1, 0, 0);
        Matrix.rotateM(viewMatrix, 0, offsetX, 0, 1, 0);
        if (headView != null) {
            // multiplyMM must not write into one of its inputs, hence the clone; the head rotation
            // is applied after the gesture rotations, as headView * view.
            Matrix.multiplyMM(viewMatrix, 0, headView, 0, viewMatrix.clone(), 0);
        }
        // No translation is applied, so the camera stays at the sphere's center and only rotates.
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        GLES20.glUseProgram(program);
        vertexBuffer.position(0);
        // The 20-byte stride is the five floats per vertex; moving the buffer to position 3 makes
        // the texture coordinates start after x, y, z.
        GLES20.glVertexAttribPointer(positionLoc, 3, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 20, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniform1i(textureLoc, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // 离屏绘制时整个缓冲都给场景用，由畸变渲染器再输出到屏幕
        int x = distortion ? 0 : viewportX;
        // Both eyes share the same MVP matrix; split screen halves the width, so a width of 1920
        // gives two 960-pixel viewports at x and x + 960.
        int eyes = splitScreen ? 2 : 1;
        int eyeWidth = width / eyes;
        for (int eye = 0; eye < eyes; eye++) {
            GLES20.glViewport(x + eye * eyeWidth, 0, eyeWidth, height);
            // Eye 1 uses the second texture only when one is loaded; otherwise both eyes show the
            // main image, and a main texture of 0 binds no texture.
            int texture = (eye == 1 && secondTexture != 0) ? secondTexture : mainTexture;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            indexBuffer.position(0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }
}
