/*
 * Reads a raw resource into one string, used for the shader sources.
 */
package app.distortion;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * shader 加载类
 */

public class ShaderLoader

{
    /**
     * Reads with the platform default charset and ends every line, the last included, with '\n'. A
     * read failure returns null rather than partial text, and the reader is closed in every case
     * with close errors ignored. A missing resource throws from openRawResource before the try.
     */
    public static String readRawResource(Context context, int resId) {
        InputStream openRawResource = context.getResources().openRawResource(resId);
        InputStreamReader inputStreamReader = new InputStreamReader(openRawResource);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while (true) {
                try {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line).append('\n');
                } catch (IOException e) {
                    return null;
                }
            }
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException ignored) {
            }
        }
        return stringBuilder.toString();
    }


}
