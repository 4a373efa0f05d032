package app.resource;

import java.util.Objects;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple implementation of {@link Resource} that returns the provided
 * data.
 *
 * @param <T> The type of the data returned by this Resource.
 */
public class SimpleResource<T> implements Resource<T> {
    protected final T data;

    /**
     * Constructor for a SimpleResource.
     *
     * @param data The non-null data to return.
     */
    public SimpleResource(T data) {
        // Fails fast on null so get() can never return null.
        this.data = Objects.requireNonNull(data, "Data must not be null");
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public final int getSize() {
        // Reports a fixed size of 1 whatever the data holds.
        return 1;
    }
}
