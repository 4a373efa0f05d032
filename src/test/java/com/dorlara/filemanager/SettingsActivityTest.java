/*
 * Checks the settings activity's lists by clicking rows and reading what follows: started intents,
 * section visibility, stored settings and dialogs. setUp builds a fresh activity for each test.
 * The click helper lays a list out, builds the row, fires the item click and idles the main
 * looper, so posted work is done before the asserts run.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dorlara.common.LaunchState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.device.SettingsUtil;

/**
 * Settings rows: the about list opens the introduction, the version row opens the advanced list
 * whose debug row toggles debug mode, the receive-path switch shows or hides its folder row, whose
 * chooser starts at the storage root.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void setUp() {
        LaunchState.setState(2);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Builds a fresh row through the adapter with no recycled view and passes the position as both
     * position and id. The 480x2000 layout gives the list a size before the click. Returns the row
     * it built.
     */
    private View click(int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void aboutOpensIntroductionWithItsTexts() {
        click(R.id.aboutLV, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IActivity.class.getName(), next.getComponent().getClassName());
        // The introduction is built from the very intent that settings started, so any extras on
        // it reach the activity.
        IActivity intro = Robolectric.buildActivity(IActivity.class, next).setup().get();
        ListView texts = intro.findViewById(R.id.listView);
        // The introduction list holds two text rows.
        assertEquals(2, texts.getAdapter().getCount());
    }

    @Test
    public void versionOpensAdvancedList_debugRowToggles() {
        // The advanced section starts hidden and appears only after the second about row is
        // clicked.
        assertEquals(View.GONE, activity.findViewById(R.id.advanceLL).getVisibility());
        click(R.id.aboutLV, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advanceLL).getVisibility());
        // Two clicks on the first advanced row turn debug mode on and then off again.
        click(R.id.advanceLV, 0);
        assertTrue(SettingsUtil.isDebug(activity));
        click(R.id.advanceLV, 0);
        assertFalse(SettingsUtil.isDebug(activity));
    }

    @Test
    public void receivePathSwitchHidesAndShowsFolderRow() {
        ListView custom = activity.findViewById(R.id.customLV);
        assertEquals(5, custom.getAdapter().getCount());
        // Row 3 is the switch: turning it off drops one row (5 to 4), and turning it on restores
        // it (4 to 5).
        click(R.id.customLV, 3);
        assertFalse(SettingsUtil.isUseExistedRecFilePath(activity));
        assertEquals(4, custom.getAdapter().getCount());
        click(R.id.customLV, 3);
        assertTrue(SettingsUtil.isUseExistedRecFilePath(activity));
        assertEquals(5, custom.getAdapter().getCount());

        File recv = new File(Environment.getExternalStorageDirectory(), "recv");
        recv.mkdirs();
        // The stored path names a subfolder, so the path shown by row 4's chooser, the storage
        // root, differs from the stored folder.
        SettingsUtil.setRecFilePath(activity, recv.getPath());
        click(R.id.customLV, 4);
        android.widget.TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.currentPathTV);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
    }
}
