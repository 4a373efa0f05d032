/*
 * A ResourceEncoder singleton that writes nothing for any resource: encode returns false and
 * leaves the stream untouched, and getId returns an empty string.
 */
package app.resource;

import java.io.OutputStream;

import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;

public class EmptyResourceEncoder<T> implements ResourceEncoder<T> {
    private static final EmptyResourceEncoder<?> INSTANCE = new EmptyResourceEncoder<>();

    @SuppressWarnings("unchecked")
    public static <T> EmptyResourceEncoder<T> getInstance() {
        // One instance serves every T; the cast is unchecked but holds because the encoder never
        // reads the resource.
        return (EmptyResourceEncoder<T>) INSTANCE;
    }

    @Override
    public boolean encode(Resource<T> data, OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
