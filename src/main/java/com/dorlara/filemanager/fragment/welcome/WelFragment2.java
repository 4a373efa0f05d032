/*
 * Welcome page two: a layout-only fragment whose factory stores the section number in its
 * arguments and whose view is just the inflated second welcome layout, with no listeners or
 * animation. Back presses return false and page selection does nothing.
 */
package com.dorlara.filemanager.fragment.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.fragment.PlaceholderFragment;

import app.log.LogUtil;

public class WelFragment2 extends PlaceholderFragment {

    private static String TAG = "WelFragment2";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private RelativeLayout rootView;

    /**
     * Passing the number through setArguments rather than a constructor keeps it available if the
     * framework re-creates the fragment.
     */
    public static WelFragment2 newInstance(int sectionNumber) {
        LogUtil.debug(TAG,"newInstance("+sectionNumber+") is called!");
        WelFragment2 fragment = new WelFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_welcome2, container, false);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPageSelected() {

    }
}
