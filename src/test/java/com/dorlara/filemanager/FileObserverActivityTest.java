/*
 * Exercises FileObserverActivity's ignored and observed path lists through its UI. The add button
 * opens a folder picker whose positive button takes its current folder, the storage root; adding
 * the same root again must show the existed toast and leave the count alone. A child of the title
 * bar switches to the observed list, where adds then go, and a long press followed by a confirm
 * deletes a row. Each step is checked both on the list adapters and in FileObserverHelper's stored
 * paths, and leaving with back must set RESULT_OK.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.device.FileObserverHelper;

/** Job 3: Settings -> folder watch: add with the folder picker, refuse duplicates, delete, on both lists. */
@RunWith(RobolectricTestRunner.class)
public class FileObserverActivityTest {

    private static void idle() throws InterruptedException {
        // Five rounds of a 40 ms sleep followed by a main-looper idle, so work posted from other
        // threads, such as dialogs and list refreshes, gets run.
        for (int i = 0; i < 5; i++) { Thread.sleep(40); shadowOf(Looper.getMainLooper()).idle(); }
    }

    /** Opens the folder picker with the add button and takes its current folder (the storage root). */
    private static void addWithPicker(FileObserverActivity activity) throws InterruptedException {
        activity.findViewById(R.id.addBtn).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addRefuseDuplicateAndDeleteOnBothLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String root = Environment.getExternalStorageDirectory().getPath();
        // One ignored path is stored before the activity starts, so the ignored list opens with
        // one row.
        FileObserverHelper.addIgnoredPath(context, "/somewhere/cache");
        FileObserverActivity activity = Robolectric.buildActivity(FileObserverActivity.class).setup().get();
        ListView ignored = (ListView) activity.findViewById(R.id.ignoreLocationLV);
        ListView observed = (ListView) activity.findViewById(R.id.observerLocationLV);
        assertEquals(1, ignored.getAdapter().getCount());

        addWithPicker(activity);
        // The ignored list is the tab shown first, so the first add goes there.
        assertEquals(2, ignored.getAdapter().getCount());
        assertTrue(FileObserverHelper.getIgnoredPaths(context).contains(root));
        addWithPicker(activity);
        assertEquals(activity.getString(R.string.item_existed), ShadowToast.getTextOfLatestToast());
        // The refused duplicate leaves the count at 2.
        assertEquals(2, ignored.getAdapter().getCount());

        // The second tab shows the observed list, and adds go there.
        ((ViewGroup) activity.findViewById(R.id.titleLL)).getChildAt(2).performClick();
        assertEquals(View.VISIBLE, observed.getVisibility());
        assertEquals(View.GONE, ignored.getVisibility());
        addWithPicker(activity);
        assertEquals(1, observed.getAdapter().getCount());
        assertTrue(FileObserverHelper.getObservedPaths(context).contains(root));

        // A long press on a row offers to delete it.
        View row = observed.getAdapter().getView(0, null, observed);
        // The long-click handler is called directly with a row view built by the adapter.
        activity.onItemLongClick(observed, row, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, observed.getAdapter().getCount());
        assertTrue(FileObserverHelper.getObservedPaths(context).isEmpty());

        activity.onBackPressed();
        // Going back reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
