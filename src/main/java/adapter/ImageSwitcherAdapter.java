/*
 * Makes one ImageView per path in imgs for a ViewPager, and that view is also the page object. The
 * file is decoded when the page is created, and the view is removed when the pager destroys the
 * page. Nothing is cached, so a page that scrolls back into range decodes its file again.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import app.device.BitmapUtils;

/**
 * 图片浏览的 ViewPager 适配器，每页一张按屏幕尺寸采样加载的图片，点击图片回调监听器
 */
public class ImageSwitcherAdapter extends PagerAdapter {
    private final Context context;
    /**
     * Read live by getCount; after changing it the caller must call notifyDataSetChanged.
     */
    private final ArrayList<String> imgs;
    private OnImageClickListener onImageClickListener;

    public interface OnImageClickListener {
        void onImageClick(View imgv);
    }

    public ImageSwitcherAdapter(Context context, ArrayList<String> imgs) {
        this.context = context;
        this.imgs = imgs;
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the very ImageView it adds.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Decoding runs on the calling thread with the display size as the target, so a large
        // photo is sampled down to about screen size.
        Bitmap bitmap = BitmapUtils.decodeSampledFile(new File(imgs.get(position)),
                metrics.widthPixels, metrics.heightPixels);
        // When no bitmap comes back, the page stays an empty ImageView that still takes clicks.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onImageClickListener != null) {
                    onImageClickListener.onImageClick(v);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
