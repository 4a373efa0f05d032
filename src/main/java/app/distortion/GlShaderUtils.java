/*
 * Compiles GLES 2.0 shaders and links them into a program, logging the info log on failure. Both
 * methods return 0 for failure, so callers test for 0. They must run on a thread with a current GL
 * context.
 */
package app.distortion;

import android.opengl.GLES20;
import android.util.Log;

/**
 * 着色器编译、链接工具
 */
public class GlShaderUtils {
    private static final String TAG = "GlShaderUtils";

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // glCreateShader returns 0 when creation fails, for example with no current context, and
        // that 0 is passed back.
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed shader is deleted and 0 is returned, so no broken handle reaches
            // createProgram.
            if (compiled[0] == 0) {
                Log.e(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * 按数组下标绑定属性位置后链接
     */
    public static int createProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            // Binding must happen before glLinkProgram to take effect. Each attribute's array
            // index becomes its location, so attributes[0] gets location 0.
            if (attributes != null) {
                for (int i = 0; i < attributes.length; i++) {
                    GLES20.glBindAttribLocation(program, i, attributes[i]);
                }
            }
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            // A failed program is deleted and 0 is returned. The shaders are neither detached nor
            // deleted here, so the caller still owns them.
            if (linked[0] == 0) {
                Log.e(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }
}
