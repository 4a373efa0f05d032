/*
 * An icon text view that explicitly selects the solid font file, the same one the base class uses
 * by default.
 */
package com.dorlara.fontawesomelibrary.fontAwesome;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class IconFontSolid extends IconFontAwesome {
    public IconFontSolid(Context context) {
        super(context);
    }

    public IconFontSolid(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontSolid(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        // Same value as the base initializer, so the result matches a plain IconFontAwesome.
        fontFileName = "fa-solid-900.ttf";
        super.applyTypeface();
    }
}
