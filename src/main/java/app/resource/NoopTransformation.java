/*
 * A Transformation singleton that hands back the given resource unchanged for any requested size,
 * with an empty id.
 */
package app.resource;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

public class NoopTransformation<T> implements Transformation<T> {
    private static final Transformation<?> INSTANCE = new NoopTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> NoopTransformation<T> getInstance() {
        return (NoopTransformation<T>) INSTANCE;
    }

    @Override
    public Resource<T> transform(
            Resource<T> resource, int outWidth, int outHeight) {
        // The same object comes back, so no new resource is made and nothing needs recycling.
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
