/*
 * Checks DiskAnalysisActivity's size chart on a small tree of sparse files under the storage root.
 * Each test starts the activity on a path given by the "analPath" extra, waits until the spinner
 * is hidden, then reads FileMeta rows from the result list. The first test checks the
 * largest-first order and size texts, drills into a folder by handing onClick a tagged view,
 * enters a folder with no subfolders and backs out twice with the back icon. The second resets
 * ExecutorProvider's static instance and analyses a folder that holds only files.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlara.filemanager.bean.FileMeta;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.task.ExecutorProvider;

/** Job 1: the chart of folder sizes under the storage root, drilling into a folder and back. */
@RunWith(RobolectricTestRunner.class)
public class DiskAnalysisActivityTest {

    private static void file(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        // setLength makes a file of the exact size without writing any data.
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) { r.setLength(bytes); }
    }

    /** Runs the main looper until the spinner is hidden (the analysis ended). */
    private static void awaitFinished(DiskAnalysisActivity activity) throws Exception {
        ProgressBar pb = (ProgressBar) activity.findViewById(R.id.calculatePB);
        // Polls up to 200 times, 50 ms apart, while the spinner is visible.
        for (int i = 0; i < 200 && pb.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the spinner hides runs any list update posted along with it.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, pb.getVisibility());
    }

    private static List<FileMeta> rows(DiskAnalysisActivity activity) {
        ListView lv = (ListView) activity.findViewById(R.id.analResLV);
        List<FileMeta> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add((FileMeta) lv.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void sizesLargestFirstThenIntoAFolderAndBack() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Sizes are shifted megabytes: 3 << 20 is 3 MB, 1 << 20 is 1 MB and 2 << 20 is 2 MB.
        file(new File(root, "big/a.bin"), 3 << 20);
        file(new File(root, "big/sub/b.bin"), 1 << 20);
        file(new File(root, "small/c.bin"), 1 << 20);
        file(new File(root, "top.txt"), 2 << 20);
        DiskAnalysisActivity activity = Robolectric.buildActivity(DiskAnalysisActivity.class,
                new Intent().putExtra("analPath", root.getAbsolutePath())).setup().get();
        awaitFinished(activity);

        List<FileMeta> rows = rows(activity);
        assertEquals(3, rows.size());
        // "big" totals 3 + 1 = 4 MB, ahead of top.txt at 2 MB and "small" at 1 MB.
        assertEquals("big", rows.get(0).getName());
        assertEquals("top.txt", rows.get(1).getName());
        assertEquals("small", rows.get(2).getName());
        // The folder's text must start with 4 MB, decimals allowed, followed by a count of 3,
        // which matches a.bin, sub and b.bin.
        assertTrue(rows.get(0).getSize(), rows.get(0).getSize().matches("4(\\.\\d+)? MB\\(共 3 项\\)"));
        assertTrue(rows.get(1).getSize(), rows.get(1).getSize().equals("2 MB"));

        // A tap on the bar of "big" opens it.
        View bar = new View(activity);
        // A bare view tagged with the row is handed to onClick in place of the chart bar.
        bar.setTag(rows.get(0));
        activity.onClick(bar);
        awaitFinished(activity);
        assertEquals(new File(root, "big").getAbsolutePath(), ((TextView) activity.findViewById(R.id.currentPathTV)).getText().toString());
        rows = rows(activity);
        assertEquals(2, rows.size());
        assertEquals("a.bin", rows.get(0).getName());
        // a.bin (3 MB) comes before sub (1 MB).
        assertEquals("sub", rows.get(1).getName());

        // "sub" holds no folder: the analysis still ends. Back out twice to the root.
        bar.setTag(rows.get(1));
        activity.onClick(bar);
        awaitFinished(activity);
        assertEquals("b.bin", rows(activity).get(0).getName());
        activity.findViewById(R.id.goBackIV).performClick();
        awaitFinished(activity);
        activity.findViewById(R.id.goBackIV).performClick();
        awaitFinished(activity);
        assertEquals(root.getAbsolutePath(), ((TextView) activity.findViewById(R.id.currentPathTV)).getText().toString());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void aFirstFolderWithoutSubfoldersEndsTheLoading() throws Exception {
        // ExecutorProvider's static instance is set to null before the activity is built, so this
        // analysis is the first after the reset.
        ReflectionHelpers.setStaticField(ExecutorProvider.class, "instance", null);
        File dir = new File(Environment.getExternalStorageDirectory(), "only-files");
        file(new File(dir, "x.txt"), 10);
        DiskAnalysisActivity activity = Robolectric.buildActivity(DiskAnalysisActivity.class,
                new Intent().putExtra("analPath", dir.getAbsolutePath())).setup().get();
        awaitFinished(activity);
        // A 10-byte file is shown as "10 B".
        assertEquals("10 B", rows(activity).get(0).getSize());
    }
}
