package app.resource;

import java.io.OutputStream;

import o.b_2;

public class EmptyEncoder<T> implements b_2<T> {
    /**
     * One shared stateless instance serves every type parameter, since no method touches T.
     */
    private static final EmptyEncoder<?> INSTANCE = new EmptyEncoder<>();

    @SuppressWarnings("unchecked")
    public static <T> b_2<T> getInstance() {
        return (b_2<T>) INSTANCE;
    }

    @Override
    public boolean a(T data, OutputStream os) {
        // Always reports that nothing was written.
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
