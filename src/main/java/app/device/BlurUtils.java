/*
 * Produces softened copies of bitmaps and drawable resources with the RenderScript blur intrinsic,
 * optionally tinted. Resources are decoded at their stored pixel size by loadBitmapResource and
 * then passed through blurBitmap, which shrinks the image to a fifth of each side before blurring.
 * Results can then go through applyOverlay, which paints a faint colour layer directly onto the
 * bitmap. A null from blurBitmap passes through applyOverlay unchanged.
 */
package app.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

public class BlurUtils {

    /**
     * 将id转换为资源，并通过blurBitmap模糊化处理
     */
    public static  Bitmap blurResource(Context context, int id,float blurRadius) {
        Bitmap bitmap = loadBitmapResource(context,id);

        return  blurBitmap(context,bitmap, blurRadius);
    }
    /**
     * 将id转换为资源，并通过blurBitmap模糊化处理,再应用colorOverlay覆盖
     */
    public static  Bitmap blurResourceWithOverlay(Context context, int id, float blurRadius, int overlayColor) {
        return applyOverlay(context,blurResource(context,id,blurRadius),overlayColor);
    }


    /**
     * 根据传入的图片和模糊半径来生成模糊的图片
     * @param bitmap    源图片
     * @param blurRadius    模糊级别，会被限制在0~25之间，值越大图片的模糊化程度越高
     * @return  返回一个Bitmap对象，可以直接设置到ImageView中。
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float blurRadius){

        // Clamped because the intrinsic accepts radii only up to 25; 0 means no blur pass.
        if(blurRadius < 0.0f){
            blurRadius = 0.0f;
        }
        if(blurRadius > 25.0f){
            blurRadius = 25.0f;
        }

        try {
            // Throws ClassNotFoundException where the class is unavailable, which the catch below
            // turns into null.
            Class.forName("android.renderscript.ScriptIntrinsicBlur");  //测试手机能否正常加载ScriptIntrinsicBlur类
            final float scaleFactor = 0.2f;
            // The result stays at a fifth of each side: 1080x1920 becomes 216x384. A source side
            // of 7 px rounds to 1 and gives null, while 8 px rounds to 2.
            int width = Math.round(bitmap.getWidth() * scaleFactor);
            int height = Math.round(bitmap.getHeight() * scaleFactor);
            // Below 2 px on either side there is too little to blur. Callers must handle null, and
            // applyOverlay passes it through.
            if (width < 2 || height < 2) {
                return null;
            } else {
                Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                // The output starts as a copy of the input, so with radius 0 the downscaled,
                // unblurred image is returned.
                final Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
                final RenderScript rs = RenderScript.create(context);
                final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                final Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
                final Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
                // setRadius needs a value above 0, so the pass is skipped rather than called with
                // 0.
                if (blurRadius > 0.0f) {
                    theIntrinsic.setRadius(blurRadius);
                    theIntrinsic.setInput(tmpIn);
                    theIntrinsic.forEach(tmpOut);
                }
                tmpOut.copyTo(outputBitmap);
                // RenderScript objects are released explicitly once the result has been copied
                // out.
                tmpIn.destroy();
                tmpOut.destroy();
                theIntrinsic.destroy();
                rs.destroy();
                return outputBitmap;
            }
        }catch (Exception e){
            // Android版本低则返回null
            Log.e("JDoe_Error", "Android版本过低");
            return null;
        }

    }

    /**
     * 根据传入的图片和模糊半径来生成模糊的图片，并应用颜色覆盖层
     * @param bitmap    源图片
     * @param blurRadius    模糊级别，会被限制在0~25之间，值越大图片的模糊化程度越高
     * @param overlayColor  覆盖层颜色
     * @return  返回一个Bitmap对象，可以直接设置到ImageView中。
     */
    public static Bitmap blurBitmapWithOverlay(Context context, Bitmap bitmap, float blurRadius,int overlayColor){
        return applyOverlay(context,blurBitmap(context,bitmap,blurRadius),overlayColor);
    }

    /**
     * 对图片应用colorOverlay覆盖(颜色渲染)
     * @param context   上下文环境
     * @param bitmap    目标图片
     * @param overlayColor  覆盖色
     * @return  应用后的图片
     */
    public static Bitmap applyOverlay(Context context, Bitmap bitmap, int overlayColor){

        if (bitmap == null) {
            return null;
        }
        Paint paint;
        paint = new Paint();
        paint.setColor(overlayColor);
        // Alpha 30 of 255 replaces the colour's own alpha, so the tint is about 12% opaque
        // whatever alpha overlayColor carries.
        paint.setAlpha(30);

        // The drawing goes onto the passed bitmap itself, so the caller's bitmap is changed and
        // returned, not a copy.
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //利用Canvas在bitmap上按原始大小画一层半透明的覆盖色
        new Canvas(bitmap).drawRoundRect(rectF, 0, 0, paint);
        return bitmap;
    }

    /**
     * 将资源转换为Bitmap对象
     * @param id    图片资源id
     */
    public static Bitmap loadBitmapResource(Context context, int id){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Turns off density scaling, so the bitmap keeps the resource's stored pixel size whatever
        // the screen density.
        opt.inScaled=false;
        return BitmapFactory.decodeResource(context.getResources(),id,opt);
    }

}
