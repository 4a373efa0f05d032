package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the watched and ignored folder lists. */
@RunWith(RobolectricTestRunner.class)
public class FileObserverHelperTest {

    @Test
    public void defaultPathsAreAllStoredOnceAndStayRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        String android = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android";
        FileObserverHelper.addDefaultPaths(context);
        assertEquals(9, FileObserverHelper.getIgnoredPaths(context).size());
        assertEquals(4, FileObserverHelper.getObservedPaths(context).size());

        assertTrue(FileObserverHelper.removeIgnoredPath(context, android));
        assertFalse(FileObserverHelper.removeIgnoredPath(context, android));
        FileObserverHelper.addDefaultPaths(context);
        List<String> ignored = FileObserverHelper.getIgnoredPaths(context);
        assertEquals(8, ignored.size());
        assertFalse(ignored.contains(android));

        assertFalse(FileObserverHelper.addObservedPath(context, FileObserverHelper.getObservedPaths(context).get(0)));
        assertTrue(FileObserverHelper.addIgnoredPath(context, android));
        assertFalse(FileObserverHelper.addIgnoredPath(context, android));
        assertEquals(9, FileObserverHelper.getIgnoredPaths(context).size());
    }
}
