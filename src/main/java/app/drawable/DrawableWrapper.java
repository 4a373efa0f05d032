package app.drawable;

import android.graphics.drawable.Drawable;

import java.util.Objects;

import q.k_2;

/**
 * Holds one drawable and hands out a fresh copy from its constant state on each get, never the
 * held instance.
 */
public abstract class DrawableWrapper<T extends Drawable> implements k_2<T> {

    protected final T drawable;

    public DrawableWrapper(T drawable){
        // Null is refused at construction, so get never meets a null drawable field.
        Objects.requireNonNull(drawable, "Drawable must not be null!");
        this.drawable=drawable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T get() {
        return (T)drawable.getConstantState().newDrawable();
    }
}
