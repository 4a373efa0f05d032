/*
 * Pins down FileUtils behaviour with Robolectric and a temporary folder. It covers the path and
 * name helpers, size formatting and MIME lookup, and the create, rename and delete results. It
 * also covers the moveFile return codes, the folder-first sort in four orders, and FileChecksum's
 * MD5 match. Each test builds its own files under tmp, so the tests share no files.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The FileUtils rules the file jobs rely on (create, rename, move, sort, names, sizes, types). */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent folders and writes the given number of zero bytes, so the sizes used in
     * the tests are exact.
     */
    private static File write(File f, int bytes) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[bytes]);
        out.close();
        return f;
    }

    @Test
    public void namesAndPaths() {
        // Parent paths end in '/', because callers append the new name directly.
        assertEquals("/a/b/", FileUtils.getParentPath("/a/b/c.txt"));
        assertEquals("/a/b/", FileUtils.getParentDir("/a/b/c"));
        assertEquals("c.tar.gz", FileUtils.getFileName("/a/b/c.tar.gz"));
        // Only the last dot counts, and a dot in a folder name ("b.d") does not give README an
        // extension.
        assertEquals(".gz", FileUtils.getFileExtension("/a/b/c.tar.gz"));
        assertEquals("", FileUtils.getFileExtension("/a/b.d/README"));
        // The base name drops only the last extension.
        assertEquals("c.tar", FileUtils.getBaseName("/a/b/c.tar.gz"));
        assertTrue(FileUtils.isValidName("新建 文件夹"));
        // Each listed character makes a name invalid, and so does a name of only spaces. The bad
        // name is the failure message, so a failure shows which case broke.
        for (String bad : new String[]{"a/b", "a:b", "a*b", "a?b", "a|b", "a<b", "  "}) {
            assertFalse(bad, FileUtils.isValidName(bad));
        }
        // The disk analysis axis splits the size into number and unit at one space.
        assertEquals("1.5 KB", FileUtils.formatSize(1536));
        // 1536 bytes is 1536 / 1024 = 1.5 KB, while 512 bytes stays in bytes.
        assertEquals("512 B", FileUtils.formatFileSize(512));
        // Extensions are matched ignoring case, and an unknown extension gives the wildcard type.
        assertEquals("image/png", FileUtils.getMimeType(new File("x.PNG")));
        assertEquals("*/*", FileUtils.getMimeType(new File("x.nosuchtype")));
    }

    @Test
    public void createRenameDelete() throws Exception {
        File dir = tmp.getRoot();
        // findFile creates the folder (the new-folder job has no other mkdir).
        assertNotNull(FileUtils.findFile(dir + "/new/folder"));
        assertTrue(new File(dir, "new/folder").isDirectory());
        String path = dir + "/note.txt";
        // createFile returns the path on success and null when the file already exists.
        assertEquals(path, FileUtils.createFile(path));
        assertNull("an existing file is a clash", FileUtils.createFile(path));
        write(new File(dir, "taken.txt"), 1);

        // These assertions fix the rename codes: 1 for the same name, 2 for a missing source, 3
        // for a name already taken and 4 for success.
        assertEquals(1, FileUtils.renameWithResult(null, path, "note.txt", null));
        assertEquals(3, FileUtils.renameWithResult(null, path, "taken.txt", null));
        assertEquals(2, FileUtils.renameWithResult(null, dir + "/missing", "x", null));
        assertEquals(4, FileUtils.renameWithResult(null, path, "renamed.txt", null));
        assertTrue(new File(dir, "renamed.txt").exists());

        write(new File(dir, "new/folder/deep/f.bin"), 10);
        // A folder's size counts the files in its nested folders, so the one 10-byte file three
        // levels down gives 10.
        assertEquals(10, FileUtils.getFileSize(dir + "/new"));
        // deleteFile removes a folder that still holds subfolders and files.
        assertTrue(FileUtils.deleteFile(dir + "/new", null));
        assertFalse(new File(dir, "new").exists());
    }

    @Test
    public void moveFileCodes() throws Exception {
        File src = write(new File(tmp.getRoot(), "a/x.txt"), 3);
        File dest = tmp.newFolder("b");
        // Moving a file into the folder it already sits in, or moving a folder into its own
        // subfolder, returns 0.
        assertEquals(0, FileUtils.moveFile(RuntimeEnvironment.getApplication(), src.getPath(), src.getParent()));
        assertEquals(0, FileUtils.moveFile(RuntimeEnvironment.getApplication(), src.getParent(), src.getParent() + "/inner"));
        // A completed move returns 1 and leaves no source behind. A name clash in the destination
        // returns 2.
        assertEquals(1, FileUtils.moveFile(RuntimeEnvironment.getApplication(), src.getPath(), dest.getPath()));
        assertTrue(new File(dest, "x.txt").exists());
        assertFalse(src.exists());
        write(src, 1);
        assertEquals("target exists", 2, FileUtils.moveFile(RuntimeEnvironment.getApplication(), src.getPath(), dest.getPath()));
    }

    @Test
    public void sortFolderFirstAscendingAndDescending() throws Exception {
        File d = tmp.getRoot();
        File big = write(new File(d, "b.zip"), 300);
        File small = write(new File(d, "a.txt"), 10);
        File mid = write(new File(d, "c.apk"), 100);
        File folder = tmp.newFolder("z");
        // Sizes and times are chosen so that every order differs: a is newest and smallest, b
        // oldest and largest, and c lies in between.
        small.setLastModified(3000000L);
        big.setLastModified(1000000L);
        mid.setLastModified(2000000L);
        // Every call gets this same fixed-size list, so the expected orders hold whether sortFiles
        // sorts in place or returns a new list.
        List<File> files = Arrays.asList(big, small, folder, mid);
        // The folder comes first in every order, even though its name sorts last. Mode 0 sorts by
        // name, 1 by size (false puts the largest first), 2 by time (true puts the oldest first)
        // and 3 by extension (.apk, .txt, .zip).
        assertEquals(Arrays.asList(folder, small, big, mid), FileUtils.sortFiles(files, 0, true));
        assertEquals(Arrays.asList(folder, mid, big, small), FileUtils.sortFiles(files, 0, false));
        assertEquals(Arrays.asList(folder, big, mid, small), FileUtils.sortFiles(files, 1, false));
        assertEquals(Arrays.asList(folder, big, mid, small), FileUtils.sortFiles(files, 2, true));
        assertEquals(Arrays.asList(folder, mid, small, big), FileUtils.sortFiles(files, 3, true));
    }

    @Test
    public void fileMd5StartingWithZeroMatchesTheTextMd5() throws Exception {
        // "note 2" hashes to 0d89f0...: the file's hash keeps its leading zero.
        File f = tmp.newFile("n.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("note 2".getBytes("UTF-8"));
        out.close();
        // The file holds exactly the UTF-8 bytes of the text, so the two digests can differ only
        // in how they are formatted.
        assertTrue(FileChecksum.verifyMd5("note 2", f));
    }
}
