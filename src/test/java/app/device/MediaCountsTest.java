/*
 * Fills external storage with two videos, one song, one picture and one text file, then launches
 * MainActivity through Host. It checks the main page's function menu counts and the video list
 * sorted by size. The files are written before the launch, and the menu is built after it. The
 * sort choice is stored through SettingsUtil before MediaCounter.loadVideoFiles is called, and the
 * last assertion compares the key order of the map it returns.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.bean.FunctionItem;
import com.dorlara.filemanager.bean.FunctionMenu;
import com.dorlara.filemanager.bean.ViewState;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adapter.MainPagerAdapter;
import host.Host;

/** The main page's video/music/picture counts and the video list come from the MediaStore over external storage. */
@RunWith(RobolectricTestRunner.class)
public class MediaCountsTest {

    @Test
    public void mainPageCountsAndSortedVideoList() throws Exception {
        Host host = Host.install();
        LaunchState.setState(2);
        File root = Environment.getExternalStorageDirectory();
        // Only the .mp4, .mp3 and .png files are media here: two videos, one audio and one image,
        // while the .txt file is counted by none of them.
        String[] names = {"Movies/big.mp4", "DCIM/small.mp4", "Music/song.mp3", "Pictures/p.png", "Docs/t.txt"};
        // Sizes pair with names by index; the two videos differ, 30 bytes against 10, so a sort by
        // size has one definite order.
        int[] sizes = {30, 10, 5, 5, 5};
        for (int i = 0; i < names.length; i++) {
            File f = new File(root, names[i]);
            // Creates Movies, DCIM, Music, Pictures and Docs under the storage root so the write
            // does not fail on a missing parent.
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[sizes[i]]);
        }
        MainActivity main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainPagerAdapter pages = main.getmSectionsPagerAdapter();
        // The menu is built against the main page fragment that the pager adapter finds by its
        // title.
        List<FunctionItem> items = new FunctionMenu(main,
                (MainPageFragment) pages.getItem(pages.positionOf(MainPagerAdapter.mainTitle))).buildItems();
        // The first three items are expected to be video, music and picture, so their titles end
        // with (2), (1) and (1); the message argument shows the actual title on failure.
        assertTrue(items.get(0).getTitle(), items.get(0).getTitle().endsWith("(2)"));
        assertTrue(items.get(1).getTitle(), items.get(1).getTitle().endsWith("(1)"));
        assertTrue(items.get(2).getTitle(), items.get(2).getTitle().endsWith("(1)"));

        ViewState bySizeAscending = new ViewState();
        bySizeAscending.setPosition(1);
        bySizeAscending.setScrolled(true);
        SettingsUtil.setSortOption(main, bySizeAscending);
        // Ascending size puts DCIM/small.mp4 (10 bytes) before Movies/big.mp4 (30 bytes); copying
        // the keySet into a list compares the map's iteration order, not only its contents.
        assertEquals(Arrays.asList(new File(root, names[1]).getPath(), new File(root, names[0]).getPath()),
                new ArrayList<>(MediaCounter.loadVideoFiles(main).keySet()));
    }
}
