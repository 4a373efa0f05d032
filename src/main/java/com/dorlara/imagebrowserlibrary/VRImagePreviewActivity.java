/*
 * Shows images from the browser's list on a VR surface view, with floating controls for headset
 * profile, image format, distortion, VR mode and moving between images. initVR builds the surface
 * view only from onResume, once the storage permission request returns true. inited then lets the
 * spinners and the format toggle act on that view. Each image change hides the float layout and
 * shows the loading UI, and the onImageLoaded callback reverses that or closes the activity on
 * failure. Swipes move between images only while the float layout is visible, so they are ignored
 * while a load is in progress.
 */
package com.dorlara.imagebrowserlibrary;

import android.Manifest;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlara.imagebrowserlibrary.vr.view.VRSurfaceView;

import util.DisplayUtils;
import com.dorlara.common.PermissionManager;

import app.distortion.HeadsetProfile;

public class VRImagePreviewActivity extends ImageBrowserActivity {
    private VRSurfaceView surfaceViewVR;
    private static String TAG = VRImagePreviewActivity.class.getSimpleName();
    private FrameLayout surfaceViewFL;
    private RelativeLayout floatLayout;
    private RelativeLayout wholeFloatRL; // 整个悬浮控制层
    private RelativeLayout imgloadingRL; // 图片加载ui
    private TextView fpsTV; // 实时帧率
    /**
     * The default matches spinner index 1, which the listener below maps to this same name.
     */
    private String cardBoardVersion = HeadsetProfile.CARDBOARD_V2_NAME;
    private Spinner spinnerVer;
    private Spinner imgFormats;
    /**
     * Set once initVR has run; until then, spinner and toggle changes only update state and leave
     * the surface view alone.
     */
    private boolean inited = false;
    /**
     * onResume builds the VR view only when requestPermissions returns true for these.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu stays empty.
        return true;
    }

    private void initVR() {
        // Any previous surface view is dropped, so calling initVR again, as a spinner change or
        // each resume does, rebuilds the view with the current cardBoardVersion.
        surfaceViewFL.removeAllViews();

        DisplayMetrics metrics = new DisplayMetrics();
        VRImagePreviewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screen density and the headset profile are passed only here, so a new profile takes
        // effect only through another initVR.
        surfaceViewVR = new VRSurfaceView(VRImagePreviewActivity.this, metrics.density, cardBoardVersion);
        if(imgs.size()>0) {
            surfaceViewVR.setImageUrl(imgs.get(crnImgIndex));
            surfaceViewVR.setVrSurfaceViewCallback(new VRSurfaceView.VRSurfaceViewCallback() {
                @Override
                public void onSwipeLeft() {
                    if (floatLayout.getVisibility() == View.VISIBLE) {
                        // nextImg(View) ignores its argument, so null is passed.
                        nextImg(null);
                    }
                }

                @Override
                public void onSwipeRight() {
                    if (floatLayout.getVisibility() == View.VISIBLE) {
                        previousImg(null);
                    }
                }

                @Override
                public void onImageLoaded(boolean success) {
                    hideLoadingUI(success);
                }

                @Override
                public void onFpsUpdate(final double value) {
                    // Posted to the UI thread so the TextView is changed there, whatever thread
                    // reports the rate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fpsTV.setText("fps:" + value);
                        }
                    });
                }
            });

            surfaceViewFL.addView(surfaceViewVR);
        } else {
            Toast.makeText(VRImagePreviewActivity.this, "init failed!imgPath is null", Toast.LENGTH_LONG).show();
        }
    }

    public RelativeLayout getWholeFloatRL() {
        return wholeFloatRL;
    }

    public void setWholeFloatRL(RelativeLayout wholeFloatRL) {
        this.wholeFloatRL = wholeFloatRL;
    }

    public RelativeLayout getImgloadingRL() {
        return imgloadingRL;
    }

    public void setImgloadingRL(RelativeLayout imgloadingRL) {
        this.imgloadingRL = imgloadingRL;
    }

    /**
     * 切换畸变效果
     *
     * @param view
     */
    public void eyeDistortion(View view) {
        // The render's current state decides the new state, and the button's selected flag is set
        // to match it.
        if (surfaceViewVR == null) {
            return;
        }
        if(surfaceViewVR.getVrRender().isDistortionEnabled()) {
            view.setSelected(false);
            surfaceViewVR.getVrRender().setDistortionEnabled(false);
        } else {
            view.setSelected(true);
            surfaceViewVR.getVrRender().setDistortionEnabled(true);
        }
    }

    public void hideLoadingUI(final boolean success) {
        // All view work is posted to the UI thread, because this is called from the surface view's
        // load callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(success) {
                    getImgloadingRL().setVisibility(View.GONE);
                    floatLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(VRImagePreviewActivity.this, getString(R.string.img_load_fail), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * 切换图片格式
     *
     * @param view
     */
    public void imgStruct(View view) {
        // The selected flag flips even before the VR view exists, but formats 0 and 1 are applied
        // only once inited is true. The float layout stays hidden until hideLoadingUI(true) shows
        // it again.
        if (view.isSelected()) {
            view.setSelected(false);
            if (inited) {
                surfaceViewVR.setImgFormat(0);
                floatLayout.setVisibility(View.GONE);
            }
        } else {
            view.setSelected(true);
            if (inited) {
                surfaceViewVR.setImgFormat(1);
                floatLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 切换vr模式
     *
     * @param item
     */
    public void isVR(View item) {
        // The render's VR mode decides the new mode, and the view's selected flag mirrors it.
        if (surfaceViewVR == null) {
            return;
        }
        if (surfaceViewVR.getVrRender().isSplitScreen()) {
            surfaceViewVR.getVrRender().setSplitScreen(false);
            item.setSelected(false);
        } else {
            surfaceViewVR.getVrRender().setSplitScreen(true);
            item.setSelected(true);
        }
    }

    /**
     * Selected means the whole float layer is hidden, and pressing again shows it.
     */
    public void menuOpr(View item) {
        if (item.isSelected()) {
            item.setSelected(false);
            wholeFloatRL.setVisibility(View.VISIBLE);
        } else {
            item.setSelected(true);
            wholeFloatRL.setVisibility(View.GONE);
        }
    }

    public void nextImg(View view) {
        // After the inherited nextImg(), the image at crnImgIndex is loaded, with the loading UI
        // shown in place of the controls until onImageLoaded arrives.
        nextImg();
        floatLayout.setVisibility(View.GONE);
        imgloadingRL.setVisibility(View.VISIBLE);
        surfaceViewVR.loadImage(imgs.get(crnImgIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_image_preview);
        surfaceViewFL = findViewById(R.id.surfaceViewFL);
        floatLayout = findViewById(R.id.floatLayout);
        setWholeFloatRL((RelativeLayout) findViewById(R.id.wholeFloatRL));
        setImgloadingRL((RelativeLayout) findViewById(R.id.imgloadingRL));
        fpsTV = findViewById(R.id.fpsTV);
        spinnerVer = findViewById(R.id.spinnerVer);
        // Selected before the listener is attached; index 1 corresponds to CARDBOARD_V2_NAME, the
        // field's default.
        spinnerVer.setSelection(1);
        spinnerVer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions other than 0 and 1 keep the previous profile, but still rebuild the
                // view once inited is true.
                if (position == 0) {
                    cardBoardVersion = HeadsetProfile.CARDBOARD_V1_NAME;
                } else if (position == 1) {
                    cardBoardVersion = HeadsetProfile.CARDBOARD_V2_NAME;
                }
                if (inited) {
                    initVR();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgFormats = findViewById(R.id.spinnerImgFormat);
        imgFormats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Immersive mode is applied again on every selection, and also in
                // onNothingSelected.
                DisplayUtils.setImmersiveMode(VRImagePreviewActivity.this);
                int format = 0;
                // Positions 0 to 2 map to the same format number, and any other position falls
                // back to 0.
                switch (position) {
                    case 0:
                        format = 0;
                        break;
                    case 1:
                        format = 1;
                        break;
                    case 2:
                        format = 2;
                        break;
                }
                if (inited) {
                    surfaceViewVR.setImgFormat(format);
                    floatLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                DisplayUtils.setImmersiveMode(VRImagePreviewActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null until initVR has run, for example while the permission request has not returned
        // true.
        if (surfaceViewVR != null) {
            surfaceViewVR.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While this returns true, the VR view is rebuilt on every resume, not only the first, and
        // the new view then gets onResume below.
        if (PermissionManager.getInstance().requestPermission(VRImagePreviewActivity.this, permissions)) {
            initVR();
            inited = true;
        }
        if (surfaceViewVR != null) {
            surfaceViewVR.onResume();
        }
    }

    public void previousImg(View view) {
        // Mirrors nextImg(View) for the previous image.
        previousImg();
        floatLayout.setVisibility(View.GONE);
        imgloadingRL.setVisibility(View.VISIBLE);
        surfaceViewVR.loadImage(imgs.get(crnImgIndex));
    }
}
