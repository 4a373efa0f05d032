/*
 * A Glide Encoder singleton, shared by every type through an unchecked cast, that writes nothing:
 * encode returns false without touching the stream, and the id is empty.
 */
package app.resource;

import java.io.OutputStream;

import com.bumptech.glide.load.Encoder;

public class EmptyEncoder<T> implements Encoder<T> {
    private static final EmptyEncoder<?> INSTANCE = new EmptyEncoder<>();

    @SuppressWarnings("unchecked")
    public static <T> Encoder<T> getInstance() {
        return (Encoder<T>) INSTANCE;
    }

    @Override
    public boolean encode(T data, OutputStream os) {
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
