/*
 * Shows the browser's image list in a swipeable ViewPager, with a title bar that shows the current
 * file name and hides itself after three seconds. Page selection and the initial setup call
 * imgShow, and taps on an image call onImageClick. Both show the bar and post a delayed hide_title
 * message, first cancelling any pending one, so the countdown restarts each time. A button opens
 * the selected image in the VR preview, except for GIF files.
 */
package com.dorlara.imagebrowserlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

import adapter.ImageSwitcherAdapter;
import transformer.ImagePageTransformer;

public class ImagePreviewActivity extends ImageBrowserActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private FrameLayout titleBarFL;
    private TextView titleTV;
    private Button panoImgBtn;
    private static final int hide_title = 10;
    private static final int show_title = 11;
    /**
     * Created on the activity's construction thread, so its messages run on the main thread and
     * may change views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case hide_title:
                    titleBarFL.setVisibility(View.GONE);
                    break;
                case show_title:
                    titleBarFL.setVisibility(View.VISIBLE);
                    break;
            }
            return false;
        }
    });

    /**
     * Only toggles the view's selected state.
     */
    public void autoPlay(View view) {
        if(view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }
    }

    @Override
    public void goBack(View view) {
        onBackPressed();
    }

    public void imgShow(String imgPath) {
        titleTV.setText(new File(imgPath).getName());
        titleBarFL.setVisibility(View.VISIBLE);

        // Removing first keeps at most one hide pending, so the bar stays visible for 3000 ms
        // after the latest call.
        handler.removeMessages(hide_title);
        handler.sendEmptyMessageDelayed(hide_title, 3000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        titleBarFL = findViewById(R.id.titleBarFL);
        titleTV = findViewById(R.id.titleTV);
        panoImgBtn = findViewById(R.id.panoImgBtn);

        // 设置viewPager
        viewPager = findViewById(R.id.viewpager);
        viewPager.setClipChildren(false);

        // imgs and crnImgIndex are inherited from ImageBrowserActivity.
        final ImageSwitcherAdapter imageSwitcherAdapter = new ImageSwitcherAdapter(this, imgs);

        imageSwitcherAdapter.setOnImageClickListener(new ImageSwitcherAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View imgv) {
                ImagePreviewActivity.this.onImageClick();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Kept for previewVR(View), which opens the image at this index.
                selectedPosition = i;
                imgShow(imgs.get(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // The button hides while the user drags and reappears once the pager is idle;
                // SCROLL_STATE_SETTLING leaves it unchanged.
                switch (i) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if(panoImgBtn.getVisibility()!=View.VISIBLE) {
                            panoImgBtn.setVisibility(View.VISIBLE);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if(panoImgBtn.getVisibility()==View.VISIBLE) {
                            panoImgBtn.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });

        // The guard keeps imgs.get(crnImgIndex) from running on an empty list; in that case no
        // adapter is set.
        if (imgs.size() > 0) {
            viewPager.setAdapter(imageSwitcherAdapter);
            // Passing true reverses the drawing order of the pages for the transformer.
            viewPager.setPageTransformer(true, new ImagePageTransformer());
            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setPageMargin(20);
            viewPager.setCurrentItem(crnImgIndex);
            imgShow(imgs.get(crnImgIndex));
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Starts at 0 and changes only in onPageSelected.
     */
    private int selectedPosition;
    public void onImageClick() {
        // 点击显示标题栏

        handler.sendEmptyMessage(show_title);
        // The show message is already queued above; removing and reposting hide_title restarts the
        // three-second countdown on each tap.
        handler.removeMessages(hide_title);
        handler.sendEmptyMessageDelayed(hide_title, 3000);
    }

    public void previewVR(View view) {
        // Uses selectedPosition, not crnImgIndex.
        previewVR(imgs.get(selectedPosition));
    }

    public void previewVR(String imgUrl) {
        // Lower-casing first makes the check case-insensitive, so both a.gif and a.GIF get the
        // toast.
        if(imgUrl.toLowerCase(Locale.ROOT).endsWith(".gif")) {
            Toast.makeText(ImagePreviewActivity.this, getString(R.string.not_support_gif), Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(ImagePreviewActivity.this, VRImagePreviewActivity.class);
            intent.putExtra("imgUrl", imgUrl);
            startActivity(intent);
        }
    }
}
