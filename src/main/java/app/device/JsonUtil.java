/*
 * Wraps one shared Gson for converting objects to and from JSON text, including UTF-8 files.
 */
package app.device;

import java.io.File;

public class JsonUtil {
    private static JsonUtil instance = new JsonUtil();
    private static com.google.gson.Gson gson;

    private JsonUtil() {
    }

    public static JsonUtil getInstance() {
        // Gson is created on the first getInstance call; the private constructor makes this the
        // only way to reach the instance methods that use it.
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
        return instance;
    }

    public <T> T fromJson(String json, Class<T> classOt) {
        return gson.fromJson(json, classOt);
    }

    public <T> T fromJsonFile(File file, Class<T> classOt) {
        String json = FileUtils.readText(file, "utf-8");
        return fromJson(json,classOt);
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
