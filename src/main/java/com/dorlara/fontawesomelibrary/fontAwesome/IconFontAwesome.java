/*
 * A text view that draws Font Awesome icon glyphs by setting a typeface loaded from the app's
 * assets. Each constructor applies the typeface, and subclasses pick another font file by
 * overriding applyTypeface.
 */
package com.dorlara.fontawesomelibrary.fontAwesome;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class IconFontAwesome extends AppCompatTextView {
    protected String fontFileName = "fa-solid-900.ttf";

    public IconFontAwesome(Context context) {
        super(context);
        applyTypeface();
    }

    public IconFontAwesome(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public IconFontAwesome(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public Typeface loadTypeface(Context context, String typeface) {
        return Typeface.createFromAsset(context.getAssets(), typeface);
    }

    protected void applyTypeface(){
        // The asset path is the fonts folder plus fontFileName, and the file is loaded again for
        // every view created.
        Typeface typeface = loadTypeface(getContext(), "fonts/fontawesome-free-5_11_2-web/" +fontFileName);
        setTypeface(typeface);
    }
}
