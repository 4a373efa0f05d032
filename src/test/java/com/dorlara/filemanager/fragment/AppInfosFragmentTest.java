/*
 * Exercises the apps page of MainActivity, with packages registered through Robolectric's package
 * manager shadow. install writes a small file whose text names the package and registers a
 * PackageInfo that points at it, so a later backup can be compared byte for byte. Packages are
 * installed before the host and activity start, so the page finds them when it loads. The tests
 * then tap grid items, menu items and dialog buttons, settling the current host in between.
 * Results are read from files, from the face-to-face fragment's sendPaths field and from started
 * intents.
 */
package com.dorlara.filemanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;

import adapter.MainPagerAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import host.Host;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: the apps page: user and system apps, select, details, back up an APK, share this app. */
@RunWith(RobolectricTestRunner.class)
public class AppInfosFragmentTest {

    /**
     * Settles whichever Host is current, so the static helpers need no host field.
     */
    private static void idle() {
        Host.current().settle();
    }

    private static PackageInfo install(String pkg, String label, int flags, File apk) throws Exception {
        Files.write(apk.toPath(), ("apk of " + pkg).getBytes(StandardCharsets.UTF_8));
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "1.0";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        // The flags decide which tab lists the app: FLAG_SYSTEM for the phone entry, 0 for the
        // notes entry.
        p.applicationInfo.flags = flags;
        // Backups read from this path, so the text written above is what a saved APK must contain.
        p.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        return p;
    }

    /**
     * Joins each row's label with a trailing ';', building fresh views. The separator lets
     * contains match a whole label and not just its prefix.
     */
    private static String labels(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.localAppNameTV)).getText()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void userAndSystemAppsDetailsBackupAndShare() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        install("com.example.notes", "便签", 0, new File(dir, "notes.apk"));
        install("com.example.phone", "电话", ApplicationInfo.FLAG_SYSTEM, new File(dir, "phone.apk"));
        Host host = Host.install();
        LaunchState.setState(2);
        MainActivity activity = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        activity.switchFragmentByTitle(MainPagerAdapter.section3Title);
        host.settle();
        GridView grid = (GridView) activity.findViewById(R.id.localAppGV);
        assertNotNull(grid.getAdapter());
        // The user tab lists the notes app and leaves out the system app.
        assertTrue(labels(grid), labels(grid).contains("便签;") && !labels(grid).contains("电话"));

        // Select apps: a tap checks one, a tap on its check box unchecks it; the APKs go to face-to-face.
        AppInfosFragment fragment = (AppInfosFragment) activity.getmSectionsPagerAdapter()
                .getItem(activity.getmSectionsPagerAdapter().positionOf(MainPagerAdapter.section3Title));
        String[] names = labels(grid).split(";");
        // other is index 1 when notes is at 0 and index 0 otherwise, so the taps hit two different
        // apps. The grid therefore needs at least two user apps.
        int notes = Arrays.asList(names).indexOf("便签"), other = notes == 0 ? 1 : 0;
        grid.performItemClick(null, notes, notes);
        grid.performItemClick(null, other, other);
        // In order: notes is checked, other is checked, other's check box unchecks it, and the
        // last tap checks it again, so two apps are selected when the send runs.
        grid.getAdapter().getView(other, null, grid).findViewById(R.id.localAppCB).performClick();
        grid.performItemClick(null, other, other);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_local_app_send));
        idle();
        Object f2f = activity.getmSectionsPagerAdapter().getItem(activity.getmSectionsPagerAdapter().positionOf(MainPagerAdapter.section4Title));
        // sendPaths is read by reflection, and it must hold exactly the two selected APK paths.
        List<String> sent = ReflectionHelpers.getField(f2f, "sendPaths");
        assertEquals(2, sent.size());
        assertTrue(sent.toString(), sent.contains(new File(dir, "notes.apk").getAbsolutePath()));
        // After sending, the notes row's value under the adapter's first key is FALSE.
        assertEquals(Boolean.FALSE, fragment.getUserAppsAdapter().getData().get(notes).get(fragment.getUserAppsAdapter().getKeys()[0]));
        activity.switchFragmentByTitle(MainPagerAdapter.section3Title);
        idle();

        // The system tab lists the system app.
        ((ViewGroup) activity.findViewById(R.id.titleLL)).getChildAt(2).performClick();
        idle();
        assertTrue(labels(grid), labels(grid).contains("电话;") && !labels(grid).contains("便签"));
        ((ViewGroup) activity.findViewById(R.id.titleLL)).getChildAt(0).performClick();
        idle();

        // The details of an app, and its APK backed up to the storage root.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, notes, notes);
        AlertDialog details = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(details).getMessage().toString().contains("com.example.notes"));
        details.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settles up to 40 times, until the file named after the label appears at the storage
        // root.
        for (int i = 0; i < 40 && !new File(Environment.getExternalStorageDirectory(), "便签.apk").isFile(); i++) idle();
        assertEquals("apk of com.example.notes", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "便签.apk").toPath()), StandardCharsets.UTF_8));

        // Share this app's own APK.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_myself));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backupOntoFolderOfSameNameEndsTheDialog() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        install("com.example.notes", "便签", 0, new File(dir, "notes.apk"));
        Host host = Host.install();
        LaunchState.setState(2);
        MainActivity activity = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        activity.switchFragmentByTitle(MainPagerAdapter.section3Title);
        host.settle();
        // A folder with the backup's file name already sits where the copy would go.
        new File(Environment.getExternalStorageDirectory(), "便签.apk").mkdirs();
        AppInfosFragment fragment = (AppInfosFragment) activity.getmSectionsPagerAdapter()
                .getItem(activity.getmSectionsPagerAdapter().positionOf(MainPagerAdapter.section3Title));
        // Calls the backup directly with the source path and the label, skipping the details
        // dialog.
        fragment.saveAPK2Local(new File(dir, "notes.apk").getAbsolutePath(), "便签");
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits up to about two seconds for every dialog to close, and the folder must still be a
        // folder afterwards.
        for (int i = 0; i < 20 && !Host.dialogs().isEmpty(); i++) host.waitFor(100);
        assertTrue(Host.dialogs().isEmpty());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "便签.apk").isDirectory());
    }
}
