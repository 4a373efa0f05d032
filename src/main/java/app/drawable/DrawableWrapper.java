package app.drawable;

import android.graphics.drawable.Drawable;

import java.util.Objects;

import com.bumptech.glide.load.engine.Resource;

/**
 * Holds one drawable and hands out a fresh copy from its constant state on each get, or the
 * held instance when it has no constant state.
 */
public abstract class DrawableWrapper<T extends Drawable> implements Resource<T> {

    protected final T drawable;

    public DrawableWrapper(T drawable){
        // Null is refused at construction, so get never meets a null drawable field.
        Objects.requireNonNull(drawable, "Drawable must not be null!");
        this.drawable=drawable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final T get() {
        Drawable.ConstantState state = drawable.getConstantState();
        if (state == null) {
            return drawable;
        }
        return (T)state.newDrawable();
    }
}
