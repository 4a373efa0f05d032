/*
 * Runs DirectoryWatcher over external storage and checks which created and deleted files it
 * reports under a depth limit, ignored folders and observed folders. It also checks that stopWatch
 * silences a folder and everything below it, and that a folder renamed into a watched one is
 * watched with its children. Ignored and observed paths are stored through FileObserverHelper and
 * handed to the watcher before startWatching. Each watcher is stopped in a finally block. Events
 * reach the test through a Listener that appends to a shared list, which await polls. The last
 * test launches MainActivity and polls AccessRecords until a new Download file shows up in the
 * history.
 */
package app.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.MainActivity;
import host.Host;

import app.device.AccessRecords;
import app.device.FileObserverHelper;
import app.device.SettingsUtil;

/** Job 2: files created and deleted under the watched folders are reported; ignored folders and depth. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryWatcherTest {
    /**
     * CopyOnWriteArrayList lets the listener append while the test thread reads the size, contents
     * and positions of the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Polls up to 100 × 50 ms, about five seconds, for at least n events. It then waits 300 ms
     * more so that any unexpected extra event has time to arrive before the counts are asserted.
     */
    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < n; i++) Thread.sleep(50);
        Thread.sleep(300);
    }

    @Test
    public void createAndDeleteAreReportedOutsideIgnoredFoldersWithinTheDepth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");                     // depth 1: watched
        File deep = new File(root, "x/y");                       // depth 2: beyond level 2
        File ignored = new File(root, "Android/data");          // below an ignored folder
        File observed = new File(root, "tencent/MicroMsg/Download/sub"); // below an observed folder
        // mkdirs must return true for each folder, so each one must not exist yet in this test's
        // storage.
        for (File d : new File[]{docs, deep, ignored, observed}) assertTrue(d.mkdirs());
        SettingsUtil.setObserverFileLevel(context, 2);
        // Android and tencent are both ignored, but tencent/MicroMsg/Download is added as
        // observed. Its sub folder is therefore expected to be reported even though it lies under
        // an ignored folder.
        FileObserverHelper.addIgnoredPath(context, new File(root, "Android").getAbsolutePath());
        FileObserverHelper.addIgnoredPath(context, new File(root, "tencent").getAbsolutePath());
        FileObserverHelper.addObservedPath(context, new File(root, "tencent/MicroMsg/Download").getAbsolutePath());
        DirectoryWatcher watcher = new DirectoryWatcher(context, root.getAbsolutePath());
        // The lists are read back from FileObserverHelper, so the watcher gets what was stored
        // rather than literal values.
        watcher.setIgnoredFiles(FileObserverHelper.getIgnoredPaths(context).toArray(new String[0]));
        watcher.setRootPaths(FileObserverHelper.getObservedPaths(context).toArray(new String[0]));
        watcher.setListener(new DirectoryWatcher.Listener() {
            @Override public void onFileRemoved(String path) { events.add("-" + path); }
            @Override public void fileAdded(String path) { events.add("+" + path); }
        });
        watcher.startWatching();
        try {
            // One f.txt goes into each of five folders: Docs, x/y, Android, Android/data and the
            // observed sub folder. Only the first and the last are expected to be reported.
            for (File d : new File[]{docs, deep, new File(root, "Android"), ignored, observed}) {
                new FileOutputStream(new File(d, "f.txt")).close();
            }
            await(2);
            assertTrue(events.toString(), events.contains("+" + new File(docs, "f.txt")));
            assertTrue(events.toString(), events.contains("+" + new File(observed, "f.txt")));
            // Exactly two events: any report from x/y, Android or Android/data would raise the
            // count.
            assertEquals(events.toString(), 2, events.size());

            assertTrue(new File(docs, "f.txt").delete());
            await(3);
            // Index 2 is the third event, so the removal must arrive after the two additions.
            assertEquals("-" + new File(docs, "f.txt"), events.get(2));

            // A folder ignored from a history row stops reporting, with the folders below it.
            watcher.stopWatch(new File(root, "tencent/MicroMsg/Download").getAbsolutePath());
            // g.txt lies below the folder just stopped. The count must stay at three, and await(4)
            // simply runs out after about five seconds.
            new FileOutputStream(new File(observed, "g.txt")).close();
            await(4);
            assertEquals(events.toString(), 3, events.size());
        } finally {
            watcher.stopWatching();
        }
    }

    @Test
    public void aFolderMovedInIsWatchedWithTheFoldersBelowIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "Docs");
        // The cache dir lies outside external storage, so album and its 2024 child are outside the
        // watched root until the rename.
        File album = new File(context.getCacheDir(), "album");  // not watched until moved in
        assertTrue(docs.mkdirs() && new File(album, "2024").mkdirs());
        SettingsUtil.setObserverFileLevel(context, 2);
        DirectoryWatcher watcher = new DirectoryWatcher(context, root.getAbsolutePath());
        watcher.setIgnoredFiles(new String[0]);
        watcher.setRootPaths(new String[0]);
        watcher.setListener(new DirectoryWatcher.Listener() {
            @Override public void onFileRemoved(String path) { events.add("-" + path); }
            @Override public void fileAdded(String path) { events.add("+" + path); }
        });
        watcher.startWatching();
        try {
            assertTrue(album.renameTo(new File(docs, "album")));
            // The pause gives the watcher time to take in the moved folder and its children before
            // a file is created inside them.
            Thread.sleep(1000);
            // a.jpg is two levels below the moved-in album, so this checks that folders below the
            // moved-in one are watched too.
            File photo = new File(docs, "album/2024/a.jpg");
            new FileOutputStream(photo).close();
            await(1);
            assertTrue(events.toString(), events.contains("+" + photo));
        } finally {
            watcher.stopWatching();
        }
    }

    @Test
    public void aNewFileReachesTheMainPageHistory() throws Exception {
        Host device = Host.install();
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        LaunchState.setState(2);
        Context main = device.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        File f = new File(download, "new.txt");
        new FileOutputStream(f).close();
        // Reloads the history on every pass and polls up to 50 times at 100 ms through
        // Host.waitFor, until indexOfPath finds the new file.
        for (int i = 0; i < 50 && AccessRecords.loadHistory(main).indexOfPath(f.getAbsolutePath(),
                AccessRecords.loadHistory(main).getEntries()) < 0; i++) {
            device.waitFor(100);
        }
        assertTrue(AccessRecords.loadHistory(main).indexOfPath(f.getAbsolutePath(),
                AccessRecords.loadHistory(main).getEntries()) >= 0);
    }
}
