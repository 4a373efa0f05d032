/*
 * Final welcome page: it inflates the third welcome layout and wires its start button so that a
 * tap calls start. That method passes the hosting WelcomeActivity to
 * SettingsUtil.setFirstStartRecord and then asks the same activity to open the main screen.
 * Construction goes through newInstance, which stores the section number in the arguments Bundle.
 */
package com.dorlara.filemanager.fragment.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.WelcomeActivity;
import com.dorlara.filemanager.fragment.PlaceholderFragment;

import app.log.LogUtil;

import app.device.SettingsUtil;

public class WelFragment3 extends PlaceholderFragment {

    private static String TAG = "WelFragment3";

    private static final String ARG_SECTION_NUMBER = "section_number";
    private RelativeLayout rootView;
    private Button startNowBtn;

    public static WelFragment3 newInstance(int sectionNumber) {
        LogUtil.debug(TAG,"newInstance("+sectionNumber+") is called!");
        WelFragment3 fragment = new WelFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_welcome3, container, false);
        startNowBtn = (Button) rootView.findViewById(R.id.startNowBtn);
        // The listener is attached on every view creation, so a re-created view gets its own
        // handler.
        startNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        return rootView;
    }

    private void start() {
        // The cast requires this fragment to be hosted by WelcomeActivity; any other host throws
        // ClassCastException here. The settings call runs before startMainActivity, so it is made
        // before the activity moves on.
        WelcomeActivity activity = (WelcomeActivity) getActivity();
        SettingsUtil.setFirstStartRecord(activity);
        activity.startMainActivity();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPageSelected() {

    }
}
