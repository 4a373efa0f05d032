/*
 * Full-screen image viewer that takes one image path, either from an ACTION_VIEW intent's data URI
 * or from an "imgUrl" extra, and checks it with checkPath. If the check passes, every image in the
 * same folder is listed in sorted order, with crnImgIndex pointing at the opened file. nextImg and
 * previousImg then move that index around the list in a loop. The activity finishes when the path
 * is missing or the check fails.
 */
package com.dorlara.imagebrowserlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import util.DisplayUtils;
import util.ImageUtils;
import util.UriUtils;

public class ImageBrowserActivity extends Activity {
    private static String TAG = "BaseActivity";

    protected String imgUrl;

    /**
     * Absolute paths of the folder's images in sorted order; crnImgIndex is a position in this
     * list.
     */
    protected ArrayList<String> imgs = new ArrayList<>();
    private ArrayList<File> imgFiles = new ArrayList<>();

    //TODO should we use this params?
    protected int crnImgIndex = 0;

    private boolean isScreenLock = false;

    /**
     * Returns true only for an existing file that ImageUtils accepts as an image. Format is
     * checked before existence, so a missing file with an unsupported extension shows the format
     * toast. On failure the lists are left unchanged.
     */
    private boolean checkPath(String url) {
        File imgFile = new File(url);
        if (ImageUtils.isImageFile(imgFile)) {
            if (imgFile.exists()) {
                File parentFile = imgFile.getParentFile();
                File[] files = parentFile.listFiles();
                // Both lists are cleared first so repeated calls do not add to earlier results.
                imgs.clear();
                imgFiles.clear();
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (ImageUtils.isImageFile(f)) {
                        imgFiles.add(f);
                    }
                }
                ArrayList<File> sortedImgFiles = UriUtils.sortFiles(imgFiles, false);
                for (File f : sortedImgFiles) {
                    imgs.add(f.getAbsolutePath());
                    // Finds the opened file's position in the sorted list, e.g. sorted a.jpg,
                    // b.png, c.jpg with b.png opened gives crnImgIndex 1.
                    if (f.getAbsolutePath().equals(imgFile.getAbsolutePath())) {
                        crnImgIndex = imgs.size() - 1;
                    }
                }
            } else {
                Toast.makeText(this, this.getResources()
                        .getString(R.string.img_not_exist), Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        } else {
            Toast.makeText(this, this.getResources()
                    .getString(R.string.not_support_format), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is added, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = getIntent().getAction();
        // A non-empty action other than ACTION_VIEW neither loads images nor finishes.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(Intent.ACTION_VIEW)) {
                if (null == intent.getData()) {
                    Toast.makeText(this, this.getResources()
                            .getString(R.string.img_path_null), Toast.LENGTH_LONG)
                            .show();
                    finish();
                    return;
                }
                imgUrl = UriUtils.getFilePath(this, intent.getData());
                if (!checkPath(imgUrl)) {
                    finish();
                }
            }
        } else {
            // With no action, the path must come from the "imgUrl" extra.
            if (TextUtils.isEmpty(intent.getStringExtra("imgUrl"))) {
                Toast.makeText(this, this.getResources()
                        .getString(R.string.img_path_null), Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }
            imgUrl = intent.getStringExtra("imgUrl");
            if (!checkPath(imgUrl)) {
                finish();
            }
        }
    }

    public void goBack(View view) {
        onBackPressed();
    }


    public void nextImg() {
        // 添加的图片地址，进行前后翻页
        crnImgIndex = ++crnImgIndex % imgs.size();
        Log.d(TAG, "crnImgIndex=" + crnImgIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is set on every resume, not only on creation.
        DisplayUtils.setImmersiveMode(this);
    }

    /**
     * The view's selected state follows the lock; unlocking goes back to sensor-driven landscape.
     */
    public void oriLock(View view) {
        if (isScreenLock) {
            view.setSelected(false);
            isScreenLock = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            view.setSelected(true);
            isScreenLock = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    public void previousImg() {
        // Java's % keeps the sign, so from index 0 with 3 images this gives -1, and the next line
        // turns it into 3 + (-1) = 2.
        crnImgIndex = --crnImgIndex % imgs.size();
        crnImgIndex = (crnImgIndex < 0 ? imgs.size() + crnImgIndex : crnImgIndex);
        Log.d(TAG, "crnImgIndex=" + crnImgIndex);
    }
}
