/*
 * An icon text view that uses the regular font file instead of the default solid one.
 */
package com.dorlara.fontawesomelibrary.fontAwesome;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class IconFontRegular extends IconFontAwesome {
    public IconFontRegular(Context context) {
        super(context);
    }

    public IconFontRegular(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconFontRegular(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void applyTypeface() {
        // The file name must be set before super.applyTypeface runs, because that call reads
        // fontFileName to build the asset path.
        fontFileName = "fa-regular-400.ttf";
        super.applyTypeface();
    }
}
