package app.resource;

import o.g_2;

import q.k_2;

public class NoopTransformation<T> implements g_2<T> {
    /**
     * A single instance is reused for every T because the transformation keeps no state.
     */
    private static final g_2<?> INSTANCE = new NoopTransformation<>();

    @SuppressWarnings("unchecked")
    public static <T> NoopTransformation<T> getInstance() {
        return (NoopTransformation<T>) INSTANCE;
    }

    @Override
    public k_2<T> a(
            k_2<T> resource, int outWidth, int outHeight) {
        // The input resource is returned unchanged; the width and height are ignored.
        return resource;
    }

    @Override
    public String getId() {
        return "";
    }
}
