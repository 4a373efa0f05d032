/*
 * Zips one UTF-8 text file into a password-protected .yys archive, extracts it with the same
 * password and checks the bytes, then extracts with a wrong password and expects an error result.
 * ZipCompressor and ZipExtractor return a ProgressMonitor, so each one is polled with await before
 * its result or its output is read.
 */
package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.lingala.zip4j.progress.ProgressMonitor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The .yys lock: a file zipped with a password comes back only with that password. */
@RunWith(RobolectricTestRunner.class)
public class ZipLockTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sleeps in 10 ms steps while the monitor reports busy; there is no timeout, so a monitor that
     * never leaves the busy state hangs the test.
     */
    private static void await(ProgressMonitor monitor) throws InterruptedException {
        while (monitor.getState() == ProgressMonitor.STATE_BUSY) Thread.sleep(10);
    }

    @Test
    public void lockedFileOpensOnlyWithItsPassword() throws Exception {
        File plain = tmp.newFile("note.txt");
        // Mixing CJK and ASCII text makes the byte comparison also cover multi-byte UTF-8 content.
        byte[] bytes = "秘密 secret".getBytes(StandardCharsets.UTF_8);
        Files.write(plain.toPath(), bytes);
        String locked = new File(tmp.getRoot(), "note.yys").getPath();
        await(ZipCompressor.zipFiles(plain, locked, "1234"));

        File out = tmp.newFolder("out");
        ProgressMonitor ok = ZipExtractor.unzipFile(locked, "1234", out.getPath());
        await(ok);
        assertEquals(ProgressMonitor.RESULT_SUCCESS, ok.getResult());
        assertArrayEquals(bytes, Files.readAllBytes(new File(out, "note.txt").toPath()));

        File wrong = tmp.newFolder("wrong");
        // A separate output folder keeps whatever the failed extraction writes apart from the good
        // copy in out.
        ProgressMonitor bad = ZipExtractor.unzipFile(locked, "9999", wrong.getPath());
        await(bad);
        assertEquals(ProgressMonitor.RESULT_ERROR, bad.getResult());
    }
}
