package archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rar.ExtractListener;

/** Rar extraction through junrar: entries and sub-folders land in the target, escaping names do not. */
@RunWith(RobolectricTestRunner.class)
public class RarArchiveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void extractsEntriesAndRefusesEscapingNames() throws Exception {
        // sample.rar (RAR 4, stored): a.txt, sub\, sub\b.txt, ..\evil.txt
        File rar = new File(tmp.getRoot(), "sample.rar");
        InputStream in = getClass().getResourceAsStream("/archive/sample.rar");
        Files.copy(in, rar.toPath());
        in.close();
        assertFalse(RarArchive.isArchive(rar));

        File dest = tmp.newFolder("out");
        final long[] last = {-1, -2};
        RarArchive.extract(rar.getPath(), dest.getPath(), null, new ExtractListener() {
            @Override
            public void onProgress(long progress, long total) {
                last[0] = progress;
                last[1] = total;
            }

            @Override
            public boolean onFile(File file) {
                return false;
            }
        });
        assertEquals("hello rar", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("inside sub", new String(Files.readAllBytes(new File(dest, "sub/b.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // UnrarTask turns these reports into its progress and finish notifications.
        assertTrue(last[0] > 0 && last[0] <= last[1]);
    }

    @Test(expected = java.io.IOException.class)
    public void brokenArchiveIsReported() throws Exception {
        File bad = tmp.newFile("bad.rar");
        FileOutputStream out = new FileOutputStream(bad);
        out.write("Rar!\u001a\u0007\u0000 not really".getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        RarArchive.extract(bad.getPath(), tmp.newFolder("o").getPath(), null, null);
    }
}
