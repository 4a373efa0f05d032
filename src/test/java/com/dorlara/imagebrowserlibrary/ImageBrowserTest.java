package com.dorlara.imagebrowserlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The image browser lists the opened image's folder; missing and unsupported files give their message. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

    private ImageBrowserActivity open(Intent intent) {
        return Robolectric.buildActivity(ImageBrowserActivity.class, intent).create().get();
    }

    @Test
    public void listsFolderImagesSortedFromAFileProviderUri() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        for (String name : new String[]{"b.JPG", "a.png", "c.txt", "noext", "d.gif"}) {
            new File(dir, name).createNewFile();
        }
        Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName()
                + ".fileprovider/external/Pictures/b.JPG");
        ImageBrowserActivity activity = open(new Intent(Intent.ACTION_VIEW, uri));
        assertEquals(Arrays.asList(new File(dir, "a.png").getPath(), new File(dir, "b.JPG").getPath(),
                new File(dir, "d.gif").getPath()), activity.imgs);
        assertEquals(1, activity.crnImgIndex);
        activity.previousImg();
        activity.previousImg();
        assertEquals(2, activity.crnImgIndex);
    }

    @Test
    public void missingOrUnsupportedFileShowsItsMessageAndCloses() throws Exception {
        File missing = new File(Environment.getExternalStorageDirectory(), "gone.jpg");
        ImageBrowserActivity activity = open(new Intent().putExtra("imgUrl", missing.getPath()));
        assertEquals(activity.getString(R.string.img_not_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        File text = new File(Environment.getExternalStorageDirectory(), "note.txt");
        text.createNewFile();
        activity = open(new Intent().putExtra("imgUrl", text.getPath()));
        assertEquals(activity.getString(R.string.not_support_format), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
