/*
 * Abstract base for pager fragments: subclasses answer page selection and back presses. They also
 * get helpers that slide a search title view up out of sight or back down into place over 300 ms.
 * The two helpers share one flag, so at most one slide runs at a time, and a call made during a
 * slide is dropped rather than queued.
 */
package com.dorlara.filemanager.fragment;

import android.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class PlaceholderFragment extends Fragment {

    private static String TAG = PlaceholderFragment.class.getSimpleName();
    private boolean isAnimating = false;
    private boolean isTitleAnimating = false;

    /**
     * Reads the number after the last ":" in the tag, so a tag like "a:b:3" gives 3. It throws if
     * the fragment has no tag, or if that last part is not an integer.
     */
    protected int getSerialNumber() {
        // the serial number is the last ":"-separated part of the fragment tag
        String tag = getTag();
        String num = tag.split(":")[tag.split(":").length - 1];
        return Integer.valueOf(num);
    }

    public abstract void onPageSelected();
    public abstract boolean onBackPressed();

    public void hideSearchTitle(final View view) {

        if (view == null) {
            return;
        }
        // Hides only a view that is currently VISIBLE and not mid-slide; the flag set here is
        // cleared in onAnimationEnd, which re-enables both helpers.
        if(view.getVisibility() == View.VISIBLE && !isTitleAnimating) {
            //  需要隐藏搜索面板
            isTitleAnimating = true;
            // Moves Y from 0 to -1.0 of the view's own height, so the view slides up by its full
            // height.
            final TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1.0f
            );
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only when the slide ends, so the view stays drawn during
                    // the motion; clearAnimation then drops the fill-after transform.
                    view.setVisibility(View.INVISIBLE);
                    isTitleAnimating = false;
                    view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation.setFillAfter(true);
            animation.setDuration(300);
            view.startAnimation(animation);


        }
    }

    public void showSearchTitle(final View view, int firstVisibleItem, int visibleItemCount) {
        if (view == null) {
            return;
        }
        // Any state other than VISIBLE (INVISIBLE or GONE) counts as hidden and triggers the
        // slide-in.
        if (view.getVisibility() != View.VISIBLE && !isTitleAnimating) {
            //  不可见，则执行显示动作
            isTitleAnimating = true;
            // Starts one full own height above the resting position and ends at offset 0.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f
            );
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                    isTitleAnimating = false;
                    view.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animation.setFillAfter(true);
            animation.setDuration(300);
            view.startAnimation(animation);

        }
    }

}
