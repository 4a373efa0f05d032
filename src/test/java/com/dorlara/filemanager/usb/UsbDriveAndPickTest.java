/*
 * Two Robolectric tests, each run after setUp has installed Host and stored the application
 * context. The first builds a drive folder holding a 2048-byte song and a photos subfolder with
 * one image, and registers a UsbDevice named by that folder's path with the shadow UsbManager. It
 * checks the storage list's USB row, then launches UsbOTGActivity with the device, opens and
 * leaves the subfolder, and deletes the song through a long click and its confirmation dialog. The
 * second starts SelectFileActivity with ACTION_GET_CONTENT, taps pick.txt in the picker dialog,
 * and checks the activity's result.
 */
package com.dorlara.filemanager.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.dorlara.filemanager.R;
import com.dorlara.filemanager.SelectFileActivity;
import com.dorlara.filemanager.bean.DiskDevice;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fileaction.StorageListProvider;
import host.Host;
import usbstorage.UsbDevice2;

/** The USB drive (stand-in: a folder named by the device) and picking a file for another app. */
@RunWith(RobolectricTestRunner.class)
public class UsbDriveAndPickTest {

    /**
     * JUnit gives each test a new folder here and deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Host host;
    private Context app;

    @Before
    public void setUp() {
        host = Host.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the last dialog Host recorded; if none was recorded, the index is -1 and get throws.
     */
    private AlertDialog dialog() {
        return (AlertDialog) Host.dialogs().get(Host.dialogs().size() - 1);
    }

    @Test
    public void usbDriveListedBrowsedAndFileDeleted() throws Exception {
        File drive = tmp.newFolder("udisk");
        Files.write(new File(drive, "song.mp3").toPath(), new byte[2048]);
        new File(drive, "photos").mkdirs();
        Files.write(new File(drive, "photos/p.png").toPath(), new byte[10]);
        // The device name is the drive folder's path, and the serial "sn" matches what the serial
        // reader below returns.
        UsbDevice device = new UsbDevice.Builder(drive.getPath(), 1, 2, 8, 6, 80, "maker", "disk", "1",
                new UsbConfiguration[0], "sn", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "sn";
                    }
                });
        // Adds the device as attached; the next step expects index 0 of UsbDevice2.getUsbDevices
        // to be this device.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

        // The main page's USB row: used/total of the drive.
        DiskDevice row = new StorageListProvider().buildUsbItem(app, UsbDevice2.getUsbDevices(app)[0]);
        assertEquals(device, row.getUsbDevice());
        assertTrue(row.getSize().contains("/"));

        Activity usb = host.launch(new Intent(app, UsbOTGActivity.class).putExtra("usbDevice", device));
        RecyclerView rv = usb.findViewById(R.id.usbFileRV);
        // Measuring and laying out the list creates view holders, because
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        // listFiles gives no fixed order, so the photos row is taken as position 0 when listFiles
        // returns the folder first and as 1 otherwise; the song sits at 1 - photos.
        int photos = new File(drive, "photos").equals(drive.listFiles()[0]) ? 0 : 1;
        rv.findViewHolderForAdapterPosition(photos).itemView.performClick();
        host.settle();
        // Inside photos, only p.png is listed.
        assertEquals(1, rv.getAdapter().getItemCount());
        usb.onBackPressed();
        host.settle();
        // Back returns to the drive root, where both entries show again.
        assertEquals(2, rv.getAdapter().getItemCount());

        // Laid out again because the adapter changed, so holders exist for the current rows.
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(1 - photos).itemView.performLongClick();
        host.settle();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 50 times at 100 ms (about 5 s) until the file is gone and the list is down
        // to one row, so the test does not rely on the delete having finished when the click
        // returns.
        for (int i = 0; i < 50 && (new File(drive, "song.mp3").exists() || rv.getAdapter().getItemCount() != 1); i++) host.waitFor(100);
        assertFalse(new File(drive, "song.mp3").exists());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void pickFileForAnotherApp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File pick = new File(root, "pick.txt");
        Files.write(pick.toPath(), "x".getBytes());
        // The explicit class name sends the generic pick request for any type straight to
        // SelectFileActivity.
        Activity a = host.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .setClassName(app, SelectFileActivity.class.getName()));
        ListView lv = dialog().findViewById(R.id.filesLV);
        int pos = -1;
        for (int i = 0; i < lv.getCount(); i++) {
            // Matches the row by its text; if no row matches, pos stays -1 and the click below
            // fails.
            if (lv.getAdapter().getItem(i).toString().contains("pick.txt")) pos = i;
        }
        // Calls the list's listener directly, passing the built row and using the position as the
        // id too.
        lv.getOnItemClickListener().onItemClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
        host.settle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result's data path must equal the picked file's full path.
        assertEquals(pick.getPath(), shadowOf(a).getResultIntent().getData().getPath());
    }
}
