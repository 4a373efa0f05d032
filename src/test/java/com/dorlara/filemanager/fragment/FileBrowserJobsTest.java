/*
 * Drives the file browser fragment of MainActivity through its menus, dialogs and list, against
 * real files written under external storage. setUp installs a Host and launches MainActivity. open
 * then asks the main activity to show a folder, and the other helpers fetch the fragment afresh
 * through the pager on each call. Menu jobs go through onOptionsItemSelected (menu) or a
 * MenuItemHandler (more), and dialogs are answered by pressing buttons on the most recent one
 * shown. Background work is awaited by polling files or the list's searching flag with
 * host.waitFor, and settle runs posted UI work.
 */
package com.dorlara.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.view.FileListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import adapter.FileBrowserAdapter;
import adapter.MainPagerAdapter;
import app.device.SettingsUtil;
import host.Host;
import listeners.MenuItemHandler;

/** The file browser page's jobs, reached from the main screen as a storage row tap does. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserJobsTest {

    private Host host;
    private MainActivity main;
    /**
     * The external storage root. Each test creates its folders under it, and open passes it as the
     * second argument.
     */
    private File root;

    @Before
    public void setUp() {
        host = Host.install();
        LaunchState.setState(2);
        root = Environment.getExternalStorageDirectory();
        main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Creates any missing parent folders, writes the text as UTF-8 over any existing file, and
     * returns the file so calls can be chained.
     */
    static File write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
        return f;
    }

    /**
     * Looks the fragment up by its title's position on each call, so callers get the page the
     * pager holds now.
     */
    private FileBrowserFragment browser() {
        MainPagerAdapter pager = main.getmSectionsPagerAdapter();
        return (FileBrowserFragment) pager.getItem(pager.positionOf(MainPagerAdapter.section1Title));
    }

    /** Opens a folder as the main page's storage row does and returns the list. */
    private FileListView open(File dir) {
        main.openFileList(dir.getPath(), root.getPath());
        host.settle();
        // The list is fetched after settling, so it reflects the folder just opened.
        return browser().getFileListView();
    }

    /** The names in the list, in the order shown. */
    private static List<String> names(FileListView list) {
        List<String> names = new ArrayList<>();
        FileBrowserAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Column 1 of each item map holds the name, and column 2 holds the size text.
            names.add((String) ((Map<?, ?>) adapter.getItem(i)).get(list.getColumnNames()[1]));
        }
        return names;
    }

    /** The row view of a name, as the list shows it (header rows come first). */
    private static View row(FileListView list, String name) {
        int pos = names(list).indexOf(name);
        AbsListView lv = list.getListView();
        // The header count is the list view's count minus the adapter's. For example, one header
        // makes adapter item 0 list position 1. A name that is not shown gives pos -1.
        int header = lv.getCount() - list.getAdapter().getCount();
        return lv.getAdapter().getView(pos + header, null, lv);
    }

    private void menu(int id) {
        browser().onOptionsItemSelected(new RoboMenuItem(id));
        host.settle();
    }

    /**
     * Items from the more menu go through a MenuItemHandler built on the fragment, not through the
     * fragment's options menu.
     */
    private void more(int id) {
        new MenuItemHandler(browser()).onMenuItemClick(new RoboMenuItem(id));
        host.settle();
    }

    /**
     * The last dialog Host recorded. It fails with an index error if no dialog is shown.
     */
    private static AlertDialog dialog() {
        List<Dialog> shown = Host.dialogs();
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        host.settle();
    }

    /**
     * Polls up to 100 times, 100 ms apart (about ten seconds), for the file to appear, then
     * settles so the list catches up. It returns even if the file never appears and leaves the
     * failure to the asserts.
     */
    private void await(File f) {
        for (int i = 0; i < 100 && !f.exists(); i++) host.waitFor(100);
        host.settle();
    }

    @Test
    public void browseEnterBackAndHiddenFiles() throws Exception {
        File docs = new File(root, "docs");
        write(new File(docs, "a.txt"), "hello");
        write(new File(docs, ".secret"), "x");
        write(new File(docs, "sub/inner.txt"), "x");
        FileListView list = open(docs);
        assertEquals(docs.getPath(), list.getCurrentPath().getAbsolutePath());
        // Folders come before files, and names starting with a dot are hidden by default.
        assertEquals("folder first, hidden file left out", List.of("sub", "a.txt"), names(list));
        Map<?, ?> a = (Map<?, ?>) list.getAdapter().getItem(1);
        // "hello" is five UTF-8 bytes, shown as 5 B.
        assertEquals("5 B", a.get(list.getColumnNames()[2]));

        View sub = row(list, "sub");
        // The click listener is called directly with the sub row, and entering it shows only
        // inner.txt.
        list.getListView().getOnItemClickListener().onItemClick(list.getListView(), sub, 1, 0);
        host.settle();
        assertEquals(List.of("inner.txt"), names(list));
        // The fragment consumes back and moves up one folder instead of leaving the page.
        assertTrue(browser().onBackPressed());
        host.settle();
        assertEquals(docs.getPath(), list.getCurrentPath().getAbsolutePath());

        // Showing hidden files takes effect on refresh.
        SettingsUtil.setShowHideFile(main, true);
        menu(R.id.action_refresh);
        assertTrue(names(list).contains(".secret"));
    }

    @Test
    public void openByTypeAndRecordHistory() throws Exception {
        File dir = new File(root, "open");
        File md = write(new File(dir, "read.md"), "# title");
        File txt = write(new File(dir, "plain.txt"), "text");
        FileListView list = open(dir);
        // A markdown file opens in MarkDownContentActivity, with a uri extra whose query carries
        // the path and isAutoTitle=true.
        browser().openFile(md);
        host.settle();
        assertEquals("com.dorlara.notelibrary.MarkDownContentActivity", host.top().getClass().getName());
        assertTrue(host.top().getIntent().getStringExtra("uri").endsWith("?path=" + md.getPath() + "&isAutoTitle=true"));
        host.top().finish();
        host.settle();

        // A tap on a text file: a view intent with a FileProvider uri, taken by the note editor.
        list.getListView().getOnItemClickListener().onItemClick(list.getListView(), row(list, "plain.txt"), 2, 0);
        host.settle();
        Intent view = host.top().getIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        // Opening the file appended its path to accessHis/access.his in the external cache folder.
        String history = new String(Files.readAllBytes(new File(main.getExternalCacheDir(), "accessHis/access.his").toPath()), StandardCharsets.UTF_8);
        assertTrue(history.contains(txt.getPath()));
        host.top().finish();
        host.settle();
        // Selects the text file by its path, with -1 as the position argument.
        list.selectFile(true, -1, txt.getPath());
        more(R.id.action_share);
        // The last intent in host.outside() is the chooser, and it wraps ACTION_SEND with a
        // content uri.
        Intent chooser = host.outside().get(host.outside().size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void selectSeveralThenBackClears() throws Exception {
        File dir = new File(root, "sel");
        write(new File(dir, "1.txt"), "1");
        write(new File(dir, "2.txt"), "2");
        write(new File(dir, "3.txt"), "3");
        FileListView list = open(dir);
        View first = row(list, "1.txt");
        // A long press starts selection with the pressed file.
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), first, 1, 0);
        host.settle();
        // Clicking the check box on a freshly built row adds 2.txt to the selection.
        row(list, "2.txt").findViewById(R.id.cb01).performClick();
        host.settle();
        assertEquals(2, list.getSelectedPaths().size());
        // The counter reads selected over total: 2 of 3 files.
        assertEquals("2/3", ((android.widget.TextView) main.findViewById(R.id.selectNumTV)).getText().toString());
        list.selectAll();
        assertEquals(3, list.getSelectedPaths().size());
        // Back first clears the selection, and the fragment consumes it in doing so.
        assertTrue(browser().onBackPressed());
        host.settle();
        assertEquals(0, list.getSelectedPaths().size());
    }

    @Test
    public void sortBySizeDescendingAndGridView() throws Exception {
        File dir = new File(root, "sort");
        // The three files are 1, 3 and 2 bytes long.
        write(new File(dir, "a.txt"), "1");
        write(new File(dir, "b.txt"), "123");
        write(new File(dir, "c.txt"), "12");
        FileListView list = open(dir);
        more(R.id.action_sort);
        AlertDialog d = dialog();
        android.widget.ListView sortLV = d.findViewById(R.id.sortLV);
        // Choosing row 1 and then pressing the negative button gives size descending: b.txt (3 B),
        // c.txt (2 B), a.txt (1 B).
        sortLV.getOnItemClickListener().onItemClick(sortLV, sortLV.getChildAt(1), 1, 1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("b.txt", "c.txt", "a.txt"), names(list));

        more(R.id.action_view_style);
        ((android.widget.RadioGroup) dialog().findViewById(R.id.viewTypeRG)).check(R.id.viewTypeGridView);
        press(DialogInterface.BUTTON_POSITIVE);
        // Grid mode swaps the list's view for filesGV and keeps the same three items.
        assertEquals(R.id.filesGV, list.getListView().getId());
        assertEquals(3, names(list).size());
    }

    @Test
    public void createFolderAndFile_invalidNameRefused() throws Exception {
        File dir = new File(root, "new");
        dir.mkdirs();
        open(dir);
        menu(R.id.action_new_file);
        ((EditText) dialog().findViewById(R.id.createNewFileNameET)).setText("a/b");
        // A name with a slash is refused. The folder stays empty and the dialog stays open, so
        // dialog() finds it again.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dir.list().length);
        ((EditText) dialog().findViewById(R.id.createNewFileNameET)).setText("folder1");
        // The positive button creates a folder and closes the dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dir, "folder1").isDirectory());
        assertTrue(Host.dialogs().isEmpty());

        menu(R.id.action_new_file);
        ((EditText) dialog().findViewById(R.id.createNewFileNameET)).setText("note.txt");
        // The negative button creates a file instead and opens it in NoteEditor.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(dir, "note.txt").isFile());
        assertEquals("com.dorlara.notepad.NoteEditor", host.top().getClass().getName());
    }

    @Test
    public void renameOneAndSeveral() throws Exception {
        File dir = new File(root, "ren");
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "b.txt"), "b");
        write(new File(dir, "taken.txt"), "t");
        FileListView list = open(dir);
        list.selectFile(true, -1, new File(dir, "a.txt").getPath());
        menu(R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.renameFileNameET)).setText("taken.txt");
        // A name already in use is refused, and a.txt is kept.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue("clash refused", new File(dir, "a.txt").exists());
        // a.txt is selected again before the second rename.
        list.selectFile(true, -1, new File(dir, "a.txt").getPath());
        menu(R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.renameFileNameET)).setText("one.txt");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dir, "one.txt").exists());

        host.settle();
        list.selectFile(true, -1, new File(dir, "one.txt").getPath());
        list.selectFile(true, -1, new File(dir, "b.txt").getPath());
        menu(R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.renameFileNameET)).setText("pic");
        ((EditText) dialog().findViewById(R.id.renameFileBeginNumET)).setText("7");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dir, "pic7.txt").exists());
        assertTrue(new File(dir, "pic8.txt").exists());
    }

    @Test
    public void renameSeveralWithTooLargeStartNumber() throws Exception {
        File dir = new File(root, "ren2");
        write(new File(dir, "a.txt"), "a");
        write(new File(dir, "b.txt"), "b");
        FileListView list = open(dir);
        list.selectFile(true, -1, new File(dir, "a.txt").getPath());
        list.selectFile(true, -1, new File(dir, "b.txt").getPath());
        menu(R.id.action_rename);
        ((EditText) dialog().findViewById(R.id.renameFileNameET)).setText("pic");
        ((EditText) dialog().findViewById(R.id.renameFileBeginNumET)).setText("99999999999");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(dir, "pic0.txt").exists());
        assertTrue(new File(dir, "pic1.txt").exists());
    }

    @Test
    public void deleteSelection() throws Exception {
        File dir = new File(root, "del");
        File a = write(new File(dir, "a.txt"), "a");
        File sub = write(new File(dir, "sub/x.txt"), "x").getParentFile();
        File keep = write(new File(dir, "keep.txt"), "k");
        FileListView list = open(dir);
        list.selectFile(true, -1, a.getPath());
        // A folder that has contents is selected along with a plain file.
        list.selectFile(true, -1, sub.getPath());
        menu(R.id.action_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        // Polls up to five seconds for both to be gone.
        for (int i = 0; i < 50 && (a.exists() || sub.exists()); i++) host.waitFor(100);
        assertFalse(a.exists());
        assertFalse(sub.exists());
        assertTrue(keep.exists());
        // The list is refreshed and shows only the remaining file.
        assertEquals(List.of("keep.txt"), names(list));
    }

    @Test
    public void copyAndCutThenPaste() throws Exception {
        File src = new File(root, "src");
        File dest = new File(root, "dest");
        dest.mkdirs();
        File a = write(new File(src, "a.txt"), "aaa");
        File b = write(new File(src, "b.txt"), "bbb");
        FileListView list = open(src);
        list.selectFile(true, -1, a.getPath());
        menu(R.id.action_copy);
        // Paste goes into the folder open at the time, here dest.
        open(dest);
        menu(R.id.action_paste);
        await(new File(dest, "a.txt"));
        assertEquals("aaa", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
        // Copying leaves the source in place.
        assertTrue(a.exists());

        list = open(src);
        list.selectFile(true, -1, b.getPath());
        menu(R.id.action_cut);
        open(dest);
        menu(R.id.action_paste);
        // Checked right after settling: the move has finished by then and the source is gone.
        assertTrue(new File(dest, "b.txt").exists());
        assertFalse(b.exists());

        // Copying the src folder itself copies its tree, giving dest/src/a.txt. b.txt was moved
        // out earlier.
        list = open(root);
        list.selectFile(true, -1, src.getPath());
        menu(R.id.action_copy);
        open(dest);
        menu(R.id.action_paste);
        await(new File(dest, "src/a.txt"));
        // No dialog stays open after the folder copy, and the list shows src.
        assertTrue(Host.dialogs().isEmpty());
        assertTrue(names(browser().getFileListView()).contains("src"));

        // Cancelling a later paste deletes only what that paste wrote.
        write(new File(root, "big.bin"), new String(new char[4 << 20]));
        list = open(root);
        list.selectFile(true, -1, new File(root, "big.bin").getPath());
        menu(R.id.action_copy);
        open(dest);
        // Paste is called without settling, so the copy is still running when the dialog's
        // negative button cancels it.
        browser().onOptionsItemSelected(new RoboMenuItem(R.id.action_paste));   // cancel while it copies
        press(DialogInterface.BUTTON_NEGATIVE);
        // Files that earlier pastes wrote into dest survive the cancel.
        assertTrue(new File(dest, "a.txt").exists());
        assertTrue(new File(dest, "src/a.txt").exists());
    }

    @Test
    public void pasteOntoFolderOfSameNameEndsTheDialog() throws Exception {
        File src = new File(root, "src");
        File a = write(new File(src, "a.txt"), "aaa");
        File dest = new File(root, "dest");
        // A folder named a.txt already sits where the copied file would go.
        new File(dest, "a.txt").mkdirs();
        FileListView list = open(src);
        list.selectFile(true, -1, a.getPath());
        menu(R.id.action_copy);
        open(dest);
        menu(R.id.action_paste);
        // Polls up to two seconds for every dialog to close, and the folder is left as it was.
        for (int i = 0; i < 20 && !Host.dialogs().isEmpty(); i++) host.waitFor(100);
        assertTrue(Host.dialogs().isEmpty());
        assertTrue(new File(dest, "a.txt").isDirectory());
    }

    @Test
    public void compressWithPasswordThenExtractAskingForIt() throws Exception {
        File dir = new File(root, "zip");
        File a = write(new File(dir, "a.txt"), "zipped");
        FileListView list = open(dir);
        list.selectFile(true, -1, a.getPath());
        // Compresses from the more menu, naming the archive and setting a password.
        more(R.id.action_compress);
        ((EditText) dialog().findViewById(R.id.compressedFileNameET)).setText("pack.zip");
        ((EditText) dialog().findViewById(R.id.compressPasswordET)).setText("pw");
        press(DialogInterface.BUTTON_POSITIVE);
        File zip = new File(dir, "pack.zip");
        await(zip);
        // The file can exist before writing ends, so the test waits another second before zip4j
        // reads it.
        host.waitFor(1000);
        assertTrue(new net.lingala.zip4j.core.ZipFile(zip).isEncrypted());

        browser().openFile(zip);
        host.settle();
        // The first dialog offers a target folder named after the archive, pack.
        press(DialogInterface.BUTTON_POSITIVE);            // folder name "pack"
        host.waitFor(500);
        EditText pwd = dialog().findViewById(R.id.unzipPasswordET);
        // For an encrypted archive, the next dialog shows the password field's row.
        assertEquals("asks for the password", View.VISIBLE, ((View) pwd.getParent()).getVisibility());
        pwd.setText("pw");
        press(DialogInterface.BUTTON_POSITIVE);
        File out = new File(dir, "pack/a.txt");
        await(out);
        assertEquals("zipped", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongZipPasswordRefused_rarExtracted() throws Exception {
        File dir = new File(root, "arch");
        File a = write(new File(dir, "a.txt"), "zipped");
        File zip = new File(dir, "locked.zip");
        // The archive is made directly with ZipCompressor, and the loop spins until its progress
        // monitor is no longer busy.
        net.lingala.zip4j.progress.ProgressMonitor m = app.device.ZipCompressor.zipFiles(a, zip.getPath(), "right");
        while (m.getState() == net.lingala.zip4j.progress.ProgressMonitor.STATE_BUSY) Thread.sleep(10);
        File rar = new File(dir, "sample.rar");
        // The rar test resource holds sub/b.txt with the text checked below.
        Files.copy(getClass().getResourceAsStream("/archive/sample.rar"), rar.toPath());
        open(dir);

        browser().openFile(zip);
        host.settle();
        press(DialogInterface.BUTTON_POSITIVE);
        host.waitFor(500);
        ((EditText) dialog().findViewById(R.id.unzipPasswordET)).setText("wrong");
        press(DialogInterface.BUTTON_POSITIVE);
        // With a wrong password, no extracted file exists after 1.5 s.
        host.waitFor(1500);
        assertFalse(new File(dir, "locked/a.txt").exists());

        browser().openFile(rar);
        host.settle();
        // The rar needs no password: confirming the folder name extracts it into sample.
        press(DialogInterface.BUTTON_POSITIVE);
        File out = new File(dir, "sample/sub/b.txt");
        await(out);
        assertEquals("inside sub", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void propertiesWithChecksums() throws Exception {
        File dir = new File(root, "prop");
        File a = write(new File(dir, "abc.txt"), "abc");
        FileListView list = open(dir);
        list.selectFile(true, -1, a.getPath());
        more(R.id.action_properties);
        // Waits a second after the dialog opens before reading its rows.
        host.waitFor(1000);
        android.widget.ListView rows = dialog().findViewById(R.id.contentLV);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is a map, and all its values are joined, so the checks find a value
            // whichever key holds it.
            all.append(((Map<?, ?>) rows.getAdapter().getItem(i)).values()).append('\n');
        }
        String text = all.toString();
        // The two expected strings have 32 and 64 hex digits, a 128-bit and a 256-bit digest of
        // the file's three bytes.
        assertTrue(text, text.contains("900150983cd24fb0d6963f7d28e17f72"));
        assertTrue(text, text.contains("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad"));
        assertTrue(text, text.contains(a.getPath()) || text.contains(dir.getPath()));
        // A long press copies the row's value.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(4, null, rows), 4, 4);
        android.content.ClipboardManager clip = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void propertiesOfTwoFoldersSayFolder() throws Exception {
        File x = new File(root, "two/x"), y = new File(root, "two/y");
        write(new File(x, "a.txt"), "a");
        write(new File(y, "b.txt"), "b");
        FileListView list = open(x.getParentFile());
        list.selectFile(true, -1, x.getPath());
        list.selectFile(true, -1, y.getPath());
        more(R.id.action_properties);
        host.waitFor(1000);
        android.widget.ListView rows = dialog().findViewById(R.id.contentLV);
        // With two folders selected, row 2 holds the folder type string.
        assertTrue(((Map<?, ?>) rows.getAdapter().getItem(2)).containsValue(main.getString(R.string.file_type_folder)));
    }

    @Test
    public void searchByNameAndCategoryList() throws Exception {
        File dir = new File(root, "find");
        write(new File(dir, "deep/er/report-2024.txt"), "r");
        write(new File(dir, "other.txt"), "o");
        write(new File(root, "box/pack.zip"), "z");
        new File(root, "pics").mkdirs();
        FileListView list = open(dir);
        menu(R.id.action_search);
        EditText search = list.getSearchEditText();
        search.setText("report");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Steps the main looper one task at a time, or sleeps 2 ms when it is idle, for up to 500
        // rounds, stopping as soon as the search starts. This lets the cancel button be checked
        // while the search runs.
        for (int i = 0; i < 500 && !list.isSearching(); i++) {
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            else Thread.sleep(2);
        }
        assertTrue(browser().getView().findViewById(R.id.cancelSearchBtn).isShown());
        // Waits up to five seconds for the search to end, then 300 ms more for the results to
        // show.
        for (int i = 0; i < 50 && list.isSearching(); i++) host.waitFor(100);
        host.waitFor(300);
        // The only match lies two folders down, so the search reaches subfolders, and other.txt is
        // left out.
        assertEquals(List.of("report-2024.txt"), names(list));
        File report = new File(dir, "deep/er/report-2024.txt");
        list.selectFile(true, -1, report.getPath());
        // Open file location moves the list to the found file's folder.
        more(R.id.action_open_file_location);
        assertEquals(report.getParent(), browser().getFileListView().getCurrentPath().getAbsolutePath());

        // The archive category finds pack.zip in another folder of storage.
        main.openMediaFileList("archive");
        host.settle();
        for (int i = 0; i < 50 && browser().getFileListView().isSearching(); i++) host.waitFor(100);
        host.waitFor(300);
        assertTrue(names(browser().getFileListView()).contains("pack.zip"));

        java.io.FileOutputStream png = new java.io.FileOutputStream(new File(root, "pics/p.png"));
        // A real 4x3 PNG is written, so the picture category has image data to list.
        android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        main.openMediaFileList("mediaFilePic");
        host.waitFor(1000);
        assertTrue(names(browser().getFileListView()).contains("p.png"));
    }

    @Test
    public void searchForNameWithBraces() throws Exception {
        File dir = new File(root, "braces");
        // The braces in this name are matched literally by the search.
        write(new File(dir, "sub/{draft}.txt"), "d");
        write(new File(dir, "other.txt"), "o");
        FileListView list = open(dir);
        menu(R.id.action_search);
        list.getSearchEditText().setText("{draft}");
        list.getSearchEditText().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        host.waitFor(300);
        for (int i = 0; i < 50 && list.isSearching(); i++) host.waitFor(100);
        // The search has finished, and only the file with braces is listed.
        assertFalse(list.isSearching());
        assertEquals(List.of("{draft}.txt"), names(list));
    }

    @Test
    public void lockAsYysAndUnlock() throws Exception {
        File dir = new File(root, "lock");
        File a = write(new File(dir, "diary.txt"), "secret");
        FileListView list = open(dir);
        list.selectFile(true, -1, a.getPath());
        more(R.id.action_encrypt);
        // The same pattern is drawn twice, to set it and to confirm it. The file is locked as
        // diary.yys and the original is removed.
        draw(1, 2, 3, 6);
        draw(1, 2, 3, 6);
        File yys = new File(dir, "diary.yys");
        await(yys);
        for (int i = 0; i < 50 && a.exists(); i++) host.waitFor(100);
        assertFalse(a.exists());

        browser().openFile(yys);
        host.settle();
        // Opening the yys file asks for the pattern once and restores diary.txt with its text.
        draw(1, 2, 3, 6);
        await(a);
        host.waitFor(500);
        assertEquals("secret", new String(Files.readAllBytes(a.toPath()), StandardCharsets.UTF_8));
    }

    /** Draws a gesture through cells 1..9 on the shown gesture password dialog. */
    private void draw(int... cells) {
        com.dorlara.filemanager.view.lockView.LockPatternView v = dialog().findViewById(R.id.lock_pattern_view);
        // Gives the view a 300x300 size if it has not been laid out, so the cell centres are not
        // all at zero.
        if (v.getWidth() == 0) v.layout(0, 0, 300, 300);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cells are numbered 1 to 9 row by row, and each touch goes to the centre of its cell.
            // For example, cell 6 on a 300x300 view is column 2, row 1, at (250, 150).
            float x = v.getWidth() * ((cells[i] - 1) % 3 + 0.5f) / 3;
            float y = v.getHeight() * ((cells[i] - 1) / 3 + 0.5f) / 3;
            // Action 0 is ACTION_DOWN for the first cell and 2 is ACTION_MOVE for the rest. An
            // ACTION_UP (1) follows on the last cell.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, i == 0 ? 0 : 2, x, y, 0));
            if (i == cells.length - 1) v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 1, x, y, 0));
        }
        // A four-second wait after lifting lets the dialog act on the pattern before the next
        // step.
        host.waitFor(4000);
    }
}
