/*
 * Welcome page one: newInstance stores the section number in the fragment's arguments, and
 * onCreateView inflates the first welcome layout, keeps the root and its LoadingAnimView in
 * fields, and starts a welcome animation on the logo view. The remaining overrides add no
 * behaviour of their own.
 */
package com.dorlara.filemanager.fragment.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.PlaceholderFragment;
import com.dorlara.filemanager.view.LoadingAnimView;

import app.log.LogUtil;

/**
 * 利用占位符
 */
public class WelFragment1 extends PlaceholderFragment {

    private static String TAG = "WelFragment1";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private RelativeLayout rootView;
    private LoadingAnimView loadingAV;

    /**
     * Passing the number through the arguments Bundle rather than a constructor keeps it available
     * when the framework re-creates the fragment.
     */
    public static WelFragment1 newInstance(int sectionNumber) {
        LogUtil.debug(TAG,"newInstance("+sectionNumber+") is called!");
        WelFragment1 fragment = new WelFragment1();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; the cast requires the layout root to be a RelativeLayout.
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_welcome1, container, false);
        loadingAV = (LoadingAnimView) rootView.findViewById(R.id.loadingAV);

        View logoIV = rootView.findViewById(R.id.logoIV);
        // Needs an attached activity as context; the animation replays each time the view is
        // re-created.
        Animation logoShowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.welcome_anim);
        logoIV.startAnimation(logoShowAnimation);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void onPageSelected() {

    }
}
