/*
 * Decides whether a file is an image only by how its name ends; the file's content is never read.
 */
package util;

import java.io.File;
import java.util.Locale;

/**
 * 图片文件判断
 */
public class ImageUtils {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    public static boolean isImageFile(File file) {
        // Lower-casing with Locale.ROOT makes "PHOTO.JPG" match ".jpg" whatever the device
        // language.
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ext : IMAGE_EXTENSIONS) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
