/*
 * Checks that FileObserverHelper stores its default watched and ignored folders exactly once, and
 * that a removed default is not restored by a later addDefaultPaths. It also checks that add and
 * remove report whether the list changed. The lists persist between calls made with the same
 * context.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
        FileObserverHelper.addDefaultPaths(context);
        // The first ignored default is kept so it can be removed and then added back later.
        String path = FileObserverHelper.getIgnoredPaths(context).get(0);
        assertEquals(9, FileObserverHelper.getIgnoredPaths(context).size());
        assertEquals(4, FileObserverHelper.getObservedPaths(context).size());

        assertTrue(FileObserverHelper.removeIgnoredPath(context, path));
        assertFalse(FileObserverHelper.removeIgnoredPath(context, path));
        // The defaults are applied again after the removal. The count staying at 8 shows that the
        // removed path is remembered and not restored.
        FileObserverHelper.addDefaultPaths(context);
        List<String> ignored = FileObserverHelper.getIgnoredPaths(context);
        assertEquals(8, ignored.size());
        assertFalse(ignored.contains(path));

        // Adding a path that is already watched returns false, just as adding an ignored path a
        // second time does.
        assertFalse(FileObserverHelper.addObservedPath(context, FileObserverHelper.getObservedPaths(context).get(0)));
        assertTrue(FileObserverHelper.addIgnoredPath(context, path));
        assertFalse(FileObserverHelper.addIgnoredPath(context, path));
        assertEquals(9, FileObserverHelper.getIgnoredPaths(context).size());
    }
}
