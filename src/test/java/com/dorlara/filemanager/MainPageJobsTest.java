/*
 * Tests main page jobs the way a user reaches them, on a MainActivity launched through Host. Rows
 * are found in the page's RecyclerView by view type, which is the MainPageItemType ordinal. The
 * page fills on a worker thread, so rows(type, n) polls until n rows of that type exist. Every tap
 * settles afterwards, and dialogs are read from the last entry of Host.dialogs(). Intents sent
 * outside the app are read from host.outside().
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.bean.MainPageItemType;
import com.dorlara.filemanager.broadcast.MainActivityBroadcastReceiver;
import com.dorlara.filemanager.fragment.FileBrowserFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import adapter.MainPagerAdapter;
import app.device.AccessRecords;
import app.device.SettingsUtil;
import host.Host;
import storage.SdCardUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main page's jobs as a user reaches them on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainPageJobsTest {
    /**
     * Installed at field initialisation, before setUp launches anything; JUnit builds a new
     * instance for each test.
     */
    private final Host host = Host.install();
    private MainActivity main;
    private File root;

    @Before
    public void setUp() {
        LaunchState.setState(2);
        root = Environment.getExternalStorageDirectory();
        // On a device the app's external cache (history file, logs) lies in the watcher's ignored
        // <root>/Android; here it lies directly in the root, so it is ignored by name.
        app.device.FileObserverHelper.addIgnoredPath(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getExternalCacheDir().getAbsolutePath());
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The row views of one type on the main page (and of nested lists), laid out as shown. */
    private static View[] rows(RecyclerView list, int type) {
        // An exact 4000 by 20000 area makes the RecyclerView bind a holder for every item;
        // otherwise findViewHolderForAdapterPosition returns null for items off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 20000);
        View[] found = new View[list.getAdapter().getItemCount()];
        int n = 0;
        for (int i = 0; i < found.length; i++) {
            // A negative type matches every row; found is sized for all items and n counts the
            // matches.
            if (type < 0 || list.getAdapter().getItemViewType(i) == type) found[n++] = list.findViewHolderForAdapterPosition(i).itemView;
        }
        // Trims to the matches, for example five items with two matching give an array of two.
        return java.util.Arrays.copyOf(found, n);
    }

    /** The main page rows of a type, once at least n of them have loaded (on a worker thread). */
    private View[] rows(MainPageItemType type, int n) {
        // Polls up to 50 times at 100 ms, about five seconds; if fewer rows have loaded it returns
        // what there is, so the caller's assertion reports the shortfall.
        for (int i = 0; i < 50 && rows(main.findViewById(R.id.pageRV), type.ordinal()).length < n; i++) host.waitFor(100);
        return rows(main.findViewById(R.id.pageRV), type.ordinal());
    }

    private View row(MainPageItemType type) {
        // Throws an index exception if no row of the type loaded within the polling time.
        return rows(type, 1)[0];
    }

    private void tap(View v) {
        v.performClick();
        host.settle();
    }

    private int page() {
        return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
    }

    private int pos(String title) {
        return main.getmSectionsPagerAdapter().positionOf(title);
    }

    private String browsing() {
        FileBrowserFragment b = (FileBrowserFragment) main.getmSectionsPagerAdapter().getItem(pos(MainPagerAdapter.section1Title));
        return b.getFileListView().getCurrentPath().getAbsolutePath();
    }

    private static AlertDialog dialog() {
        List<Dialog> shown = Host.dialogs();
        // Takes the last entry of Host.dialogs() as the dialog just shown.
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    @Test
    public void storageRowOpensFileBrowserAtRoot_recommendRowSwitchesPages() {
        View[] disks = rows(MainPageItemType.ITEM_DISK, 1);
        assertEquals("one row per storage root", 1, disks.length);
        View disk = disks[0];
        // Only checks that the storage row's size text contains a slash.
        assertTrue(((TextView) disk.findViewById(R.id.itemFileSizeTv)).getText().toString().contains("/"));
        tap(disk);
        assertEquals(pos(MainPagerAdapter.section1Title), page());
        assertEquals(root.getAbsolutePath(), browsing());

        // Returns to the main page between taps, since each tap switches pages.
        main.gobackMainFragment();
        tap(row(MainPageItemType.ITEM_FUN_RECOMMEND).findViewById(R.id.appModelRL));
        assertEquals(pos(MainPagerAdapter.section3Title), page());
        main.gobackMainFragment();
        tap(row(MainPageItemType.ITEM_FUN_RECOMMEND).findViewById(R.id.face2faceModelRL));
        assertEquals(pos(MainPagerAdapter.section4Title), page());
    }

    @Test
    public void shortcutAddOpenRemove_secondAddRefused() {
        new File(root, "sc").mkdirs();
        RecyclerView shortcuts = row(MainPageItemType.ITEM_SHORT_CUT).findViewById(R.id.shortcutRV);
        View[] items = rows(shortcuts, -1);
        // Seven default folders followed by the + tile, which is always last.
        assertEquals("seven default folders and +", 8, items.length);
        // The same folder is added twice; the second add is refused with the contained_item toast
        // checked below.
        for (int twice = 0; twice < 2; twice++) {
            tap(items[items.length - 1]);
            ListView files = dialog().findViewById(R.id.filesLV);
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                Object item = files.getAdapter().getItem(i);
                // Folder list items are maps; the one holding "sc" among its values is tapped.
                if (item instanceof Map && ((Map<?, ?>) item).containsValue("sc")) {
                    files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
                }
            }
            host.settle();
            tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
            // Rows are fetched again because the shortcut list changes after each add.
            items = rows(shortcuts, -1);
        }
        assertEquals(main.getString(R.string.contained_item), ShadowToast.getTextOfLatestToast());
        // Seven defaults, the added folder and +, with "sc" placed at index 7 just before +.
        assertEquals("added once, before +", 9, items.length);
        assertEquals("sc", ((TextView) items[7].findViewById(R.id.nameTV)).getText().toString());
        tap(items[7]);
        assertEquals(pos(MainPagerAdapter.section1Title), page());
        assertEquals(new File(root, "sc").getAbsolutePath(), browsing());

        // A long press asks for confirmation; the positive button removes the shortcut and its
        // stored visit.
        items[7].performLongClick();
        host.settle();
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(8, rows(shortcuts, -1).length);
        assertFalse(SettingsUtil.hasShortcutVisit(main, new File(root, "sc").getAbsolutePath()));
    }

    private View[] history() {
        // With n = 0 the polling condition never holds, so this returns at once without waiting.
        return rows(MainPageItemType.ITEM_HIS, 0);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv01)).getText().toString();
    }

    @Test
    public void historyShowsAndOpensVisits_deleteOneKeepsGroupTitle_clearAllAfterConfirm() throws Exception {
        File a = new File(root, "h1/a.txt"), b = new File(root, "h2/b.txt");
        for (File f : new File[]{a, b}) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), new byte[]{1});
            AccessRecords.addRecord(main, f.getPath());
        }
        // Waits for three title rows; the third heads the history and carries the refresh and
        // clear icons.
        View[] titles = rows(MainPageItemType.ITEM_TITLE, 3);
        tap(titles[2].findViewById(R.id.refreshRecordsIV));
        View[] his = rows(MainPageItemType.ITEM_HIS, 2);
        assertEquals(2, his.length);
        // Newest first: b was recorded after a.
        assertEquals("b.txt", name(his[0]));
        tap(his[1].findViewById(R.id.contentRL));
        // Only the last path segment is compared, so the check does not depend on the URI form of
        // the viewer's intent.
        assertEquals(Uri.fromFile(a).getLastPathSegment(), host.top().getIntent().getData().getLastPathSegment());
        host.top().finish();
        // Opening a.txt records a new visit, and the list reloads in the background, so this polls
        // until it is on top.
        for (int i = 0; i < 50 && !name(history()[0]).equals("a.txt"); i++) host.waitFor(100);
        his = history();
        assertEquals("opening records the visit", "a.txt", name(his[0]));
        // Both visits fall in one group, so only the first row shows the group time.
        assertEquals(View.GONE, his[1].findViewById(R.id.accessTimeTV).getVisibility());

        tap(his[0].findViewById(R.id.deleteItemIV));
        his = history();
        assertEquals(1, his.length);
        assertEquals("b.txt", name(his[0]));
        // Deleting the first row of a group moves the group time onto the next row.
        assertEquals("group title handed on", View.VISIBLE, his[0].findViewById(R.id.accessTimeTV).getVisibility());
        assertEquals(1, AccessRecords.loadHistory(main).getEntries().size());

        tap(rows(MainPageItemType.ITEM_TITLE, 3)[2].findViewById(R.id.clearAllIV));
        assertEquals(main.getString(R.string.clearAccessHisItems), shadowOf(dialog()).getTitle().toString());
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, history().length);
        assertEquals(0, AccessRecords.loadHistory(main).getEntries().size());
    }

    @Test
    public void historyKeepsTheSetNumberOfVisits() {
        // Caps history at 10; twelve visits leave ten, and re-adding v5, already listed, pushes
        // out no other.
        SettingsUtil.setHisVisitCount(main, 10);
        for (int i = 0; i < 12; i++) AccessRecords.addRecord(main, new File(root, "v" + i + "/a.txt").getPath());
        assertEquals(10, AccessRecords.loadHistory(main).getEntries().size());
        AccessRecords.addRecord(main, new File(root, "v5/a.txt").getPath());
        assertEquals("a listed visit drops no other", 10, AccessRecords.loadHistory(main).getEntries().size());
    }

    @Test
    public void functionGridTilesOpenTheirJobs() {
        RecyclerView grid = row(MainPageItemType.ITEM_FUN_GRID).findViewById(R.id.funRV);
        // null means the tile switches to the file page, "dialog" means it shows the contacts
        // dialog, and any other entry is the simple class name of the activity it starts; the grid
        // must have exactly these 13 tiles.
        String[] opens = {null, null, null, "dialog", "FtpServerActivity", "FTPClientActivity", "DiskAnalysisActivity",
                null, null, "TinyServerActivity", null, null, "NoteListActivity"};
        assertEquals(opens.length, rows(grid, -1).length);
        for (int i = 0; i < opens.length; i++) {
            main.gobackMainFragment();
            host.settle();
            // Rows are read again after going back, since the grid may have been rebound.
            View tile = rows(grid, -1)[i];
            tile.findViewById(R.id.funRL).performClick();
            host.settle();
            if (opens[i] == null) {
                assertEquals("tile " + i, pos(MainPagerAdapter.section1Title), page());
            } else if (opens[i].equals("dialog")) {
                assertEquals(main.getString(R.string.contacts), shadowOf(dialog()).getTitle().toString());
                dialog().dismiss();
            } else {
                Activity top = host.top();
                assertEquals("tile " + i, opens[i], top.getClass().getSimpleName());
                top.finish();
                host.settle();
            }
        }
    }

    @Test
    public void settingsThemePickRecreatesMainScreenInIt() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        host.settle();
        SettingsActivity settings = (SettingsActivity) host.top();
        ListView ui = settings.findViewById(R.id.UILV);
        // Zero specs are UNSPECIFIED, letting the list size itself before the 480 by 2000 layout.
        ui.measure(0, 0);
        ui.layout(0, 0, 480, 2000);
        View themeRow = ui.getAdapter().getView(0, null, ui);
        ui.performItemClick(themeRow, 0, 0);
        host.settle();
        android.widget.GridView colors = dialog().findViewById(R.id.funsGV);
        // Colour tile 9 is expected to select colorPrimary9, as asserted below.
        colors.getAdapter().getView(9, null, colors).performClick();
        host.settle();
        // Back from settings must land on a MainActivity that has been recreated in the new theme,
        // so the check uses host.top() and not main.
        host.top().onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        android.util.TypedValue value = new android.util.TypedValue();
        host.top().getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        assertEquals(main.getColor(R.color.colorPrimary9), value.data);
        // Picking a colour by hand turns the random theme off.
        assertFalse(SettingsUtil.isThemeRandom(main));
    }

    @Test
    public void sdCardGrantAskedByBroadcast_rootOfRemovableVolumeKept() {
        main.sendBroadcast(new Intent(MainActivityBroadcastReceiver.ACTION_REQUEST_STORAGE_ACCESS));
        host.settle();
        Intent picker = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        int asked = host.outside().size();
        Uri primary = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A");
        // A tree on primary storage is refused: a toast asks for the card's root, the picker opens
        // once more and no tree is stored.
        main.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(primary));
        host.settle();
        assertEquals(main.getString(R.string.select_ext_sdcard_root), ShadowToast.getTextOfLatestToast());
        assertEquals("picker opened again", asked + 1, host.outside().size());
        assertNull(SdCardUtils.getTreeUri(main));

        Uri card = Uri.parse("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A");
        // A tree on another volume, with read and write grant flags, is stored as the card's tree.
        main.onActivityResult(42, Activity.RESULT_OK, new Intent().setData(card)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(card, SdCardUtils.getTreeUri(main));
        assertEquals(main.getString(R.string.obtained_external_sdcard_permission), ShadowToast.getTextOfLatestToast());
    }

    private static String read(File dir) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder, so that case reads as empty; file contents
        // are joined as UTF-8.
        for (File f : files == null ? new File[0] : files) all.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
        return all.toString();
    }

    @Test
    public void logFilesWrittenWhenDebugOn_crashFileAlways() throws Exception {
        // Debug logs go under log/log and crash reports under log/crash in the external cache.
        File logs = new File(main.getExternalCacheDir(), "log/log"), crashes = new File(main.getExternalCacheDir(), "log/crash");
        SettingsUtil.setDebug(main, true);
        // init runs again after each debug change so the new setting takes effect.
        app.log.LogUtil.init(main);
        app.log.LogUtil.debug("T", "debug-line");
        assertTrue(read(logs).contains("debug-line"));
        SettingsUtil.setDebug(main, false);
        app.log.LogUtil.init(main);
        app.log.LogUtil.debug("T", "quiet-line");
        assertFalse(read(logs).contains("quiet-line"));

        // The uncaught exception reaches the default handler; join waits for the thread to die,
        // and the crash file must be written even with debug off.
        Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
        t.start();
        t.join();
        assertTrue(read(crashes).contains("boom"));
    }
}
