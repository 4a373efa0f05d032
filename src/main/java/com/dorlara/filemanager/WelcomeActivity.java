/*
 * Runs the launch screen. On first start it plays the logo and background animations and shows a
 * privacy dialog. After acceptance it fills a ViewPager of welcome pages with a dot indicator;
 * refusing finishes the activity. On later starts it goes straight to MainActivity. A launch that
 * only brings an existing task forward finishes at once instead of building the screen again.
 */
package com.dorlara.filemanager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlara.common.LaunchState;
import com.dorlara.common.CustomActivity;
import com.dorlara.filemanager.view.CircleStatusView;

import app.ui.PrivacyDialog;

import app.device.DensityUtils;
import app.device.SettingsUtil;

import adapter.WelcomePagerAdapter;

public class WelcomeActivity extends CustomActivity {
    private CircleStatusView circleStatusWelcomeView;
    private WelcomePagerAdapter welcomeAdapter;
    private ViewPager welcomeVP;

    /**
     * Attaches the pager adapter. The adapter, indicator count and scroll listener are created
     * only on the first call, so calling again does not stack listeners. Scroll position and
     * offset drive the indicator, e.g. halfway from page 0 to page 1 passes 0 and 0.5 to
     * moveTarget.
     */
    private void initWelcomeView() {
        // Keeps up to two pages on each side of the current one alive, so their fragments are not
        // rebuilt while swiping.
        welcomeVP.setOffscreenPageLimit(2);
        if (welcomeAdapter == null) {
            welcomeAdapter = new WelcomePagerAdapter(this, getFragmentManager());
            circleStatusWelcomeView = findViewById(R.id.circleStatusWelcomeView);
            circleStatusWelcomeView.setCircleCount(welcomeAdapter.getCount());
            welcomeVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    circleStatusWelcomeView.moveTarget(position, positionOffset);
                }

                @Override
                public void onPageSelected(int position) {
                }
            });
        }

        welcomeVP.setAdapter(welcomeAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These values are set before super.onCreate, so base class code that runs during creation
        // already sees them.
        isWelcomePage = true;
        LaunchState.setState(2);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DensityUtils.applyDensity(this);
    }
    @Override
    protected void setUpViewAndData() {
        DensityUtils.initDensity();
        Intent intent = getIntent();
        // This launch only brought an existing task to the front, so the extra welcome instance
        // closes without showing anything.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            // Default display settings are written only on first start, before any layout is
            // inflated.
            if (SettingsUtil.isFirstStart(this)) {
                DensityUtils.setDefaultOuterDisplay(this);
                DensityUtils.setDefaultInnerDisplay(this);
            }

            setContentView(R.layout.activity_welcome);
            //得到定义的动画并转换为Animation对象
            RelativeLayout welcomeRL = findViewById(R.id.welcomeRL);
            ImageView logoIV = findViewById(R.id.logoIV);
            Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.welcome_anim_logo);
            logoIV.startAnimation(logoAnim);
            //得到定义的动画并转换为Animation对象
            Animation welcomeAnim = AnimationUtils.loadAnimation(this, R.anim.welcome_anim);
            welcomeAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
            welcomeRL.startAnimation(welcomeAnim);
            // The pager is looked up before the dialog is shown because the accept callback calls
            // initWelcomeView, which uses it.
            welcomeVP = findViewById(R.id.welcomeVP);

            // First start stays on this screen until the dialog is answered: accepting builds the
            // pager, and refusing finishes this activity.
            if (SettingsUtil.isFirstStart(this)) {
                SettingsUtil.setLocal(this, true);
                PrivacyDialog.showPolicyDialog(this,
                        getResources().getString(R.string.settings_privacy_policy),
                        getResources().getString(R.string.accept),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                initWelcomeView();
                            }
                        }, getResources().getString(R.string.refuse),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
            } else {
                startMainActivity();
            }
        }
    }

    /**
     * Opening MainActivity and then finishing keeps the welcome screen off the back stack.
     */
    public void startMainActivity() {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        WelcomeActivity.this.finish();
    }
}
