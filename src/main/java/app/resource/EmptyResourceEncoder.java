package app.resource;

import java.io.OutputStream;

import o.f_2;

import q.k_2;

public class EmptyResourceEncoder<T> implements f_2<T> {
    /**
     * One shared instance is handed out for every T; the cast is sound because no state depends on
     * T.
     */
    private static final EmptyResourceEncoder<?> INSTANCE = new EmptyResourceEncoder<>();

    @SuppressWarnings("unchecked")
    public static <T> EmptyResourceEncoder<T> getInstance() {
        return (EmptyResourceEncoder<T>) INSTANCE;
    }

    @Override
    public boolean a(k_2<T> data, OutputStream os) {
        // Never writes anything and always returns false.
        return false;
    }

    @Override
    public String getId() {
        return "";
    }
}
