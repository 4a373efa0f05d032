/*
 * Draws a texture through a lens-correction mesh with OpenGL ES 2.0, one half of the screen per
 * eye. The constructor first compiles and links the shader program. It then builds a 20 × 20
 * vertex grid per eye from the chosen headset profile and uploads its vertices and triangle
 * indices into GL buffer objects once. draw binds that program and those buffers, points the
 * shader at the caller's texture and issues one indexed draw covering both eyes. Every GL call
 * here needs a current GL context on the calling thread, so the object must be built and drawn on
 * the GL thread.
 */
package app.distortion;

import android.app.Activity;
import android.opengl.GLES20;

import com.dorlara.imagebrowserlibrary.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 畸变类，包含一些Headset的初始化方法
 */
public class DistortionRenderer

{
    private Activity activity;
    /**
     * Kept after upload because draw passes their count to glDrawElements; with the 20 × 20 grid
     * this is 19 × 19 × 2 × 6 = 4332 entries.
     */
    private short[] indices;
    private int defaultTexture;
    private int indexBuffer;
    private int vertexBuffer;
    private int program;
    private int positionAttrib;
    private int texCoordAttrib;
    private float[] viewportOffsetScale;
    private int viewportOffsetScaleLoc;
    private int textureLoc;


    public DistortionRenderer(Activity activity, String headsetName) {
        // Two groups of four floats that draw sends together as a two-element vec4 array; they
        // differ only in the first value, 0 for one eye and 0.5 for the other, each followed by 0,
        // 0.5 and 1.
        this.viewportOffsetScale = new float[]{0.0f, 0.0f, 0.5f, 1.0f,
                0.5f, 0.0f, 0.5f, 1.0f};
        this.activity = activity;
        // loadShaders reads the activity field, so the assignment above must come first.
        loadShaders();
        setup(activity, headsetName);
    }

    private void setup(Activity activity, String headsetName) {
        float borderSizeMm = DisplayUtils.getBorderSizeMm(activity);
        float[] screenDpi = DisplayUtils.getScreenDpi(activity);
        int screenWidth = DisplayUtils.getScreenWidth(activity);
        // A screen whose width-to-height ratio is not exactly 16:9 gets a 16:9 width derived from
        // its height, so a height of 1080 gives 1920 whatever the real width is.
        if (((float) DisplayUtils.getScreenWidth(activity)) / DisplayUtils.getScreenHeight(activity) != 16.0f / 9.0f) {
            screenWidth = (int) ((DisplayUtils.getScreenHeight(activity) * 16.0f) / 9.0f);
        }
        ScreenConfig screenConfig = new ScreenConfig(activity.getBaseContext(), screenWidth, DisplayUtils.getScreenHeight(activity), new ScreenMetrics(activity, screenDpi[0], screenDpi[1], borderSizeMm));
        HeadsetProfile profile = new HeadsetProfile(screenConfig, headsetName);
        MeshBuilder meshBuilder = new MeshBuilder(profile);
        // Each vertex holds five floats, so 20 columns × 20 rows × 2 eyes gives 4000 floats.
        float[] vertices = meshBuilder.buildVertices(20, 20);
        this.indices = meshBuilder.buildIndices(20, 20);
        // Two bytes per short index, in a direct buffer with native byte order so GL can read it
        // from native memory.
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(this.indices.length * 2);
        allocateDirect.order(ByteOrder.nativeOrder());
        ShortBuffer asShortBuffer = allocateDirect.asShortBuffer();
        asShortBuffer.put(this.indices);
        asShortBuffer.position(0);
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        this.indexBuffer = buffers[0];
        GLES20.glBindBuffer(34963, this.indexBuffer);
        GLES20.glBufferData(34963, this.indices.length * 2, asShortBuffer, 35044);
        // glBufferData has already copied the data into the GL buffer, so the Java-side view is
        // emptied; later frames draw from the buffer objects alone.
        asShortBuffer.limit(0);
        // Four bytes per float.
        ByteBuffer allocateDirect2 = ByteBuffer.allocateDirect(vertices.length * 4);
        allocateDirect2.order(ByteOrder.nativeOrder());
        FloatBuffer asFloatBuffer = allocateDirect2.asFloatBuffer();
        asFloatBuffer.put(vertices);
        asFloatBuffer.position(0);
        int[] buffers2 = new int[1];
        GLES20.glGenBuffers(1, buffers2, 0);
        this.vertexBuffer = buffers2[0];
        GLES20.glBindBuffer(34962, this.vertexBuffer);
        GLES20.glBufferData(34962, vertices.length * 4, asFloatBuffer, 35044);
        asFloatBuffer.limit(0);
    }

    private void loadShaders() {
        String vertexSource = ShaderLoader.readRawResource(this.activity, R.raw.distorter_vetext_sharder);
        String fragmentString = ShaderLoader.readRawResource(this.activity, R.raw.distorter_fragment_sharder);
        int vs = GlShaderUtils.compileShader(35633, vertexSource);
        int fs = GlShaderUtils.compileShader(35632, fragmentString);
        // Every uniform and attribute lookup below uses the returned program handle, so those
        // lookups must follow linking.
        this.program = GlShaderUtils.createProgram(vs, fs,new String[]{"texture", "vPosition", "vTexCoordinate", "viewportOffsetScale"});
        this.textureLoc = GLES20.glGetUniformLocation(this.program, "texture");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.program, "vTexCoordinate");
        this.positionAttrib = GLES20.glGetAttribLocation(this.program, "vPosition");
        this.viewportOffsetScaleLoc = GLES20.glGetUniformLocation(this.program, "viewportOffsetScale");
    }

    public void draw(int textureId, int width, int height) {
        GLES20.glUseProgram(this.program);
        // The four capabilities switched on here are switched off again at the end of draw, so
        // drawing that follows starts with them off.
        GLES20.glEnable(2884);
        GLES20.glEnable(3089);
        GLES20.glEnable(2960);
        GLES20.glEnable(3042);
        GLES20.glBindBuffer(34963, this.indexBuffer);
        GLES20.glBindBuffer(34962, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        // Vertices are five floats, 20 bytes apart. Position reads the first two; the
        // texture-coordinate attribute reads the next three (u, v and the eye index written by
        // MeshBuilder), starting 8 bytes in.
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, 5126, false, 20, 0);
        GLES20.glVertexAttribPointer(this.texCoordAttrib, 3, 5126, false, 20, 8);
        GLES20.glActiveTexture(33984);
        if (textureId < 0) {
            GLES20.glBindTexture(3553, this.defaultTexture);
        } else {
            GLES20.glBindTexture(3553, textureId);
        }
        // The sampler uniform is set to texture unit 0, the unit made active above before the
        // texture was bound.
        GLES20.glUniform1i(this.textureLoc, 0);
        GLES20.glUniform4fv(this.viewportOffsetScaleLoc, 2, this.viewportOffsetScale, 0);
        // One call draws both eyes, because the index buffer holds the triangles of both grids.
        GLES20.glDrawElements(4, this.indices.length, 5123, 0);
        GLES20.glDisableVertexAttribArray(this.positionAttrib);
        GLES20.glDisableVertexAttribArray(this.texCoordAttrib);
        GLES20.glDisable(3089);
        GLES20.glDisable(2960);
        GLES20.glDisable(3042);
        GLES20.glDisable(2884);
    }

}
