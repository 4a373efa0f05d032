/*
 * Draws its drawable clipped to a rounded rectangle whose corner radius is half the view width, so
 * a square view shows a circle. Each draw turns the drawable into a bitmap and wraps it in a
 * clamped BitmapShader scaled to cover the view. It then paints the rounded rectangle with that
 * shader instead of calling ImageView's own drawing.
 */
package com.dorlara.filemanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {

    private int radius = 10;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private BitmapShader shader;

    public RoundImageView(Context context) {
        this(context,null);
    }


    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    /**
     * Non-bitmap drawables are rendered into a new ARGB_8888 bitmap at their intrinsic size, or at
     * the view's size when they report none.
     */
    private Bitmap toBitmap(Drawable drawable){
        if(drawable instanceof BitmapDrawable){
            return ((BitmapDrawable) drawable).getBitmap();
        }else{
            int width = drawable.getIntrinsicWidth()<=0?getWidth():drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight() <= 0?getHeight():drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,width,height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if(drawable == null){
            return;
        }
        radius = getWidth() / 2;
        Bitmap bitmap = toBitmap(drawable);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1.0f;

        // The larger ratio makes the bitmap cover both sides: a 100x50 bitmap in a 200x200 view
        // scales by 4 to 400x200 with no shift, so its left 200 px show.
        if(bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()){
            float scaleWidth = getWidth() * 1f / bitmap.getWidth();
            float scaleHeight = getHeight() * 1f / bitmap.getHeight();
            scale = Math.max(scaleWidth,scaleHeight);
        }
        matrix.setScale(scale,scale);

        shader.setLocalMatrix(matrix);

        paint.setShader(shader);

        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
    }
}
