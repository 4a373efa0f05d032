/*
 * Tests MainActivity built directly with Robolectric.buildActivity. Storage permissions are
 * granted before setup, so the activity starts with storage allowed. Each test drives one entry
 * point, such as back presses, onNewIntent, setTheme, onRequestPermissionsResult or LogUtil.init.
 * After that it idles the main looper before asserting, because work the activity posts runs only
 * when the looper is idled.
 */
package com.dorlara.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.dorlara.common.LaunchState;
import com.dorlara.common.PermissionManager;
import com.dorlara.filemanager.view.CircleStatusView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import adapter.MainPagerAdapter;
import app.device.SettingsUtil;
import app.log.LogUtil;

/**
 * Main screen: five pages with titles and dots, a page let go comes back when swiped to again,
 * back returns to the main page, a second back within 2 s exits; the theme flag picks the theme;
 * a refused storage permission offers the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        LaunchState.setState(2);
        // Granted before buildActivity, because setup() runs onCreate, which is when the activity
        // sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the messages posted during creation so the pager and its pages are in place.
        shadowOf(Looper.getMainLooper()).idle();
        pager = activity.findViewById(R.id.pager);
    }

    @Test
    public void fivePagesWithTitlesAndDots_backGoesHomeThenDoubleBackExits() {
        MainPagerAdapter adapter = activity.getmSectionsPagerAdapter();
        assertEquals(5, adapter.getCount());
        CircleStatusView dots = activity.findViewById(R.id.circleStatusView);
        // The indicator's first child holds one dot view per page.
        assertEquals(5, ((ViewGroup) dots.getChildAt(0)).getChildCount());
        // Only the page shown is expected to carry the visible hint.
        assertTrue(adapter.getItem(0).getUserVisibleHint());

        activity.switchFragmentByTitle(MainPagerAdapter.section3Title);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.title_section3), activity.getActionBar().getTitle());
        assertFalse(adapter.getItem(0).getUserVisibleHint());
        // FragmentPagerAdapter tags its fragments with a name ending in ":" and the position, so
        // the suffix shows the page was attached at position 3.
        assertTrue(adapter.getItem(3).getTag().endsWith(":3"));

        // Back on a page other than the main one returns to page 0 instead of starting the exit.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // swiped page by page to the last and back, the main page the pager let go shows again
        for (int i = 1; i < 5; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(null, adapter.getItem(0).getView());
        for (int i = 3; i >= 0; i--) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A parent equal to the pager shows the view was recreated and attached, not just that the
        // fragment still exists.
        assertEquals(pager, adapter.getItem(0).getView().getParent());

        // No time passes between the two presses, so the second lands within the exit window.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationIntentOpensFolderOnFilePage() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        Intent intent = new Intent(activity, MainActivity.class);
        // The same extras a notification carries: the folder to show and the browsing root.
        intent.putExtra("gotoPath", root);
        intent.putExtra("rootPath", root);
        activity.onNewIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getmSectionsPagerAdapter().positionOf(MainPagerAdapter.section1Title), pager.getCurrentItem());
    }

    @Test
    public void themeFlagPicksTheme() {
        // Flag 7 is stored and then applied by setTheme; resolveAttribute with resolveRefs true
        // puts the final colour int in value.data.
        SettingsUtil.setThemeFlag(activity, 7);
        activity.setTheme();
        android.util.TypedValue value = new android.util.TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        assertEquals(activity.getColor(R.color.colorPrimary7), value.data);
    }

    @Test
    public void refusedStoragePermissionOffersTheAppSettings() {
        // Both storage permissions are reported refused.
        activity.onRequestPermissionsResult(10, PermissionManager.STORAGE_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the one expected to lead to the app's settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the intent the dialog started.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void aCrashIsLoggedThenHandedToThePreviousHandler() {
        // The runner's handler is kept and restored in finally, so later tests in the same JVM are
        // unaffected.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // A one-element array lets the lambda record the throwable, since captured locals must be
        // effectively final.
        final Throwable[] seen = new Throwable[1];
        try {
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen[0] = e);
            // Called after the recording handler is installed, so whatever default handler init
            // leaves must still pass the crash on to the recorder.
            LogUtil.init(activity);
            RuntimeException crash = new RuntimeException("crash");
            // The handler is invoked directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, seen[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
