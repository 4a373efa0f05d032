/*
 * Drives the main page's contacts tile through a full export and re-import. It launches
 * MainActivity, inserts one raw contact with a given name and a home phone number through the
 * content resolver, and grants contact read and write permissions. A FunctionMenu bound to the
 * main page fragment opens the contacts dialog. With the VCF option chosen, the negative button
 * leads to export into the picker's current folder, and the positive button leads to import
 * through a file picker. Each step waits for its completion toast. After the import, the name and
 * the number each appear twice: the inserted contact plus the imported copy.
 */
package com.dorlara.filemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlara.common.LaunchState;
import com.dorlara.filemanager.MainActivity;
import com.dorlara.filemanager.R;
import com.dorlara.filemanager.bean.FunctionMenu;
import com.dorlara.filemanager.fragment.mainPage.view.MainPageFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import adapter.MainPagerAdapter;
import host.Host;

/** Job 5 from the main page tile: contacts exported to a VCF file, then that file imported back. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDialogTest {

    /**
     * Reads the row count and then closes the cursor, so each query in the assertions releases its
     * cursor; a null cursor would throw here.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void exportToVcfThenImportFromTheFilePicker() throws Exception {
        Host host = Host.install();
        LaunchState.setState(2);
        MainActivity main = (MainActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        android.content.ContentResolver resolver = main.getContentResolver();
        // Inserts an empty raw contact; parseId takes the id from the end of the returned URI, and
        // the name and phone rows below attach to it through RAW_CONTACT_ID.
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.GIVEN_NAME, "王五");
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        // The same ContentValues is reused, so it is cleared first to keep the name columns out of
        // the phone row.
        v.clear();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, "12345");
        // TYPE_HOME is 1, which is what the final query's data2 = 1 matches (data1 holds the
        // number).
        v.put(Phone.TYPE, Phone.TYPE_HOME);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
        // The user allowed contacts access before (the dialog asks first and the button is pressed again).
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        MainPagerAdapter pager = main.getmSectionsPagerAdapter();
        // The fragment is taken from the pager at the position of the main title, so the menu acts
        // on the main page.
        FunctionMenu tiles = new FunctionMenu(main, (MainPageFragment) pager.getItem(pager.positionOf(MainPagerAdapter.mainTitle)));

        // Export: the VCF button, then the folder picker's current folder (the storage root).
        tiles.onItemClick(null, 3);
        host.settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.vcfRB)).setChecked(true);
        // In this dialog the negative button starts export; the positive one, pressed further
        // down, starts import.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls up to 50 times at 100 ms for the export-done toast text.
        for (int i = 0; i < 50 && !main.getString(R.string.contacts_export_done).equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.waitFor(100);
        }
        // Exactly one file with this prefix and the .vcf suffix shows that the export wrote a
        // single file to the root.
        File[] vcf = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("通讯录") && n.endsWith(".vcf"));
        assertEquals(1, vcf.length);

        // Import: the import button, then a tap on the file in the file picker.
        tiles.onItemClick(null, 3);
        host.settle();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.vcfRB)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AbsListView list = (AbsListView) picker.findViewById(R.id.filesLV);
        // The picker shows either a list or a grid; the grid is used when the list is missing or
        // not visible.
        if (list == null || list.getVisibility() != View.VISIBLE) list = (AbsListView) picker.findViewById(R.id.filesGV);
        boolean tapped = false;
        // Builds each row and compares the tag on its tv01 text view with the exported file's full
        // path; the loop stops after the first successful tap.
        for (int i = 0; i < list.getAdapter().getCount() && !tapped; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (vcf[0].getPath().equals(((TextView) row.findViewById(R.id.tv01)).getTag())) {
                // performItemClick returns true only when an item click listener handled the
                // click.
                tapped = list.performItemClick(row, i, i);
            }
        }
        assertTrue(tapped);
        for (int i = 0; i < 50 && !main.getString(R.string.contacts_import_done).equals(ShadowToast.getTextOfLatestToast()); i++) {
            host.waitFor(100);
        }
        // Asserted again after the loop, so a timeout fails here rather than passing silently.
        assertEquals(main.getString(R.string.contacts_import_done), ShadowToast.getTextOfLatestToast());
        // Two contacts with the name, the original and the import, show that the import added a
        // contact rather than replacing or skipping it.
        assertEquals(2, count(resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "display_name = ?", new String[]{"王五"}, null)));
        assertEquals(2, count(resolver.query(Phone.CONTENT_URI, null, "data1 = ? AND data2 = 1", new String[]{"12345"}, null)));
    }
}
