/*
 * Sets up a contacts store through host.ContactsProvider and seeds it with one contact. It checks
 * that Contacts.ContactsTransfer exports JSON and imports JSON and two VCF files, and that a plain
 * text file is rejected. contacts() flattens the store into one string per contact, so a single
 * equality compares a whole contact, including phone and email types. Imports add to the seeded
 * contact, so an imported contact is found at index 1.
 */
package com.dorlara.contactslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.ContactsProvider;

/** Job 5: contacts exported to JSON / VCF and imported back into the contacts store. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTransferTest {
    private Context context;
    private ContentResolver resolver;
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // Registering the provider under the contacts authority routes every resolver call in
        // these tests to it.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        dir = context.getExternalFilesDir(null);
        // The new raw contact's id is parsed from the returned URI and ties each data row below to
        // that contact.
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        data(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "张三", null, 0);
        data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "13800001111", Phone.TYPE, Phone.TYPE_MOBILE);
        // The work number holds a semicolon, which vCard uses as a separator, to check that it
        // survives the JSON round trip.
        data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "010-6666;7", Phone.TYPE, Phone.TYPE_WORK);
        data(raw, Email.CONTENT_ITEM_TYPE, Email.DATA, "zs@example.com", Email.TYPE, Email.TYPE_WORK);
        ContentValues org = new ContentValues();
        org.put(Organization.TITLE, "工程师");
        // The organization row passes its own ContentValues, so TITLE goes into the same row as
        // COMPANY; typeKey is null, so no type is set.
        data(raw, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, "某公司", null, 0, org);
    }

    /**
     * Inserts one data row. When an extra ContentValues is given, it is filled and inserted
     * instead of a new one, so its preset columns stay in the row. type is written only when
     * typeKey is non-null.
     */
    private void data(long raw, String mime, String key, String value, String typeKey, int type, ContentValues... more) {
        ContentValues v = more.length > 0 ? more[0] : new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mime);
        v.put(key, value);
        if (typeKey != null) v.put(typeKey, type);
        resolver.insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /** Each contact as "name|number:type,...|email:type,...", in store order. */
    private List<String> contacts() {
        List<String> out = new ArrayList<>();
        // Gives one row per aggregated contact, in the order the provider returns them.
        try (Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                StringBuilder sb = new StringBuilder(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                // Phones come first, then emails, each section opened by '|'. Emails also read
                // Phone.TYPE, which works because Phone.TYPE and Email.TYPE name the same data
                // column.
                for (Object[] kind : new Object[][]{{Phone.CONTENT_URI, Phone.NUMBER}, {Email.CONTENT_URI, Email.DATA}}) {
                    sb.append('|');
                    // Rows are filtered by contact id and sorted by _id, so values appear in
                    // insertion order.
                    try (Cursor d = resolver.query((android.net.Uri) kind[0], null, "contact_id=?", new String[]{id}, "_id")) {
                        while (d.moveToNext()) {
                            sb.append(d.getString(d.getColumnIndex((String) kind[1]))).append(':')
                                    .append(d.getInt(d.getColumnIndex(Phone.TYPE))).append(',');
                        }
                    }
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    @Test
    public void jsonExportThenImportRecreatesTheContact() throws Exception {
        String path = new File(dir, "c.json").getPath();
        // Exports the seeded contact. The JSON must start with an items array and contain the
        // company name, which contacts() itself never compares.
        assertTrue(Contacts.ContactsTransfer.exportContacts(context, path, Contacts.CONTACTS_FILE_TYPE_JSON));
        String json = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.startsWith("{\"items\":[") && json.contains("某公司"));
        assertTrue(Contacts.ContactsTransfer.importContacts(context, path, Contacts.CONTACTS_FILE_TYPE_JSON));
        List<String> all = contacts();
        // Import adds rather than replaces, so the store holds the original and the copy, and both
        // must flatten to the same string.
        assertEquals(2, all.size());
        // The numbers after the colons are Android's type constants: phone 2 is mobile, phone 3 is
        // work and email 2 is work.
        assertEquals("张三|13800001111:2,010-6666;7:3,|zs@example.com:2,", all.get(0));
        assertEquals(all.get(0), all.get(1));
    }

    @Test
    public void vcard21FromAPhoneIsImported() throws Exception {
        File f = new File(dir, "phone.vcf");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A vCard 2.1 with a quoted-printable UTF-8 name and a TEL value folded onto a second
            // line that starts with a space.
            out.write(("BEGIN:VCARD\r\nVERSION:2.1\r\nN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E6=9D=8E;=E5=9B=9B;;;\r\n"
                    + "TEL;CELL:139-0000\r\n 2222\r\nTEL;HOME;FAX:555\r\nEMAIL;HOME:ls@example.com\r\nEND:VCARD\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(Contacts.ContactsTransfer.importContacts(context, f.getPath(), Contacts.CONTACTS_FILE_TYPE_VCF));
        // The folded TEL unfolds to 139-00002222 with type 2, mobile. HOME with FAX maps to 5,
        // TYPE_FAX_HOME, and EMAIL with HOME maps to 1, TYPE_HOME.
        assertEquals("李四|139-00002222:2,555:5,|ls@example.com:1,", contacts().get(1));
    }

    @Test
    public void vcardNameIsTakenFromFnEvenAfterN() throws Exception {
        File f = new File(dir, "fn.vcf");
        // N comes before FN, yet the expected display name is FN's value.
        Files.write(f.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Wang;Wu;;;\r\nFN:Wu Wang\r\nTEL;TYPE=CELL:137\r\nEND:VCARD\r\n"
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(Contacts.ContactsTransfer.importContacts(context, f.getPath(), Contacts.CONTACTS_FILE_TYPE_VCF));
        // There is no EMAIL line, so the section after the last '|' is empty.
        assertEquals("Wu Wang|137:2,|", contacts().get(1));
    }

    @Test
    public void aFileThatIsNotAContactsFileIsReported() throws Exception {
        File f = new File(dir, "notes.txt");
        Files.write(f.toPath(), "just some text, not contacts".getBytes(StandardCharsets.UTF_8));
        // Both formats must return false for plain text.
        assertFalse(Contacts.ContactsTransfer.importContacts(context, f.getPath(), Contacts.CONTACTS_FILE_TYPE_JSON));
        assertFalse(Contacts.ContactsTransfer.importContacts(context, f.getPath(), Contacts.CONTACTS_FILE_TYPE_VCF));
        // Neither failed import may add a contact, which leaves only the seeded one.
        assertEquals(1, contacts().size());
    }
}
