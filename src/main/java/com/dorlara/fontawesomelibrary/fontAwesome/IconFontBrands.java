/*
 * An icon text view that uses the brands font file instead of the default solid one.
 */
package com.dorlara.fontawesomelibrary.fontAwesome;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class IconFontBrands extends IconFontAwesome {
    public IconFontBrands(Context context) {
        super(context);
    }

    public IconFontBrands(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontBrands(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        // Assigned here rather than in a field initializer because applyTypeface runs from the
        // base constructor, before this class's own initializers would have run.
        fontFileName = "fa-brands-400.ttf";
        super.applyTypeface();
    }
}
