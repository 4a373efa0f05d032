/*
 * Moves a device's contacts between the Android contacts provider and a file, in JSON or vCard
 * form. readContacts queries every contact and then its phones, emails, organization and postal
 * addresses, building ContactBean objects. exportContacts wraps these in a Contacts object and
 * either serializes it with JsonUtil and writeData2File, or passes the list to VCardUtils.
 * importContacts goes the other way: it parses a file into ContactBean objects, then insertContact
 * creates one raw contact per bean plus one data row per detail.
 */
package com.dorlara.contactslibrary;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Contacts {

    /**
     * Being static, this is left out of the JSON that Gson writes for a Contacts object.
     */
    private static String TAG = "Contacts";
    /**
     * Format codes taken by exportContacts and importContacts; any other value makes both return
     * false.
     */
    public static final int CONTACTS_FILE_TYPE_JSON = 0x00;
    public static final int CONTACTS_FILE_TYPE_VCF = 0x01;


    /**
     * The only serialized field, so the JSON file is an object whose "items" key holds the contact
     * array. Renaming it would stop older files from loading. It is null until setItems is called.
     */
    private List<ContactBean> items;

    public List<ContactBean> getItems() {
        return items;
    }

    public void setItems(List<ContactBean> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Null items prints as "{contacts:}"; otherwise each contact is followed by a newline.
        StringBuilder temp = new StringBuilder();
        if (items != null) {
            for (ContactBean item : items) {
                temp.append(item.toString());
                temp.append("\n");
            }
        }
        return "{contacts:" + temp.toString()
                + "}";
    }

    public static class ContactsTransfer {

        /**
         * The raw contact must be inserted first, because every later Data row points at it
         * through RAW_CONTACT_ID, and MIMETYPE tells the provider which kind of detail the row
         * holds.
         */
        private static void insertContact(Context context, ContactBean contactBean) {
            ContentValues values = new ContentValues();

            // parseId takes the numeric id from the end of the returned URI, so a URI ending in
            // "/raw_contacts/42" gives 42.
            long rawContactId = ContentUris.parseId(context.getContentResolver().insert(
                    ContactsContract.RawContacts.CONTENT_URI,
                    values));

            // One ContentValues object is reused for every row, so it is cleared first to keep
            // columns from the previous row out of the next insert.
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            // The whole name goes into GIVEN_NAME, while export reads DISPLAY_NAME, so a round
            // trip places the full display name in the given-name field.
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactBean.getName());
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);


            for (ContactBean.PhoneInfo phone : contactBean.getPhoneList()) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Contactables.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone.number);
                values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phone.type);
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }


            for (ContactBean.EmailInfo email : contactBean.getEmail()) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.Email.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                // Email.DATA is the address column, the same one readContacts reads.
                values.put(ContactsContract.CommonDataKinds.Email.DATA, email.email);
                values.put(ContactsContract.CommonDataKinds.Email.TYPE, email.type);
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
            ContactBean.OrganizationInfo organization = contactBean.getOrganization();
            if (organization != null) {
                Log.d(TAG, "organization==" + organization.toString());
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Organization.TYPE, organization.type);
                values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, organization.companyName);
                values.put(ContactsContract.CommonDataKinds.Organization.TITLE, organization.positionName);
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

            // Each address is written as formatted text with its type code; the bean's id is not
            // written.
            for (ContactBean.WorkAddressInfo address : contactBean.getWorkAddress()) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address.workAddress);
                values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, address.type);
                context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }

        }

        /**
         * All contacts are read before the type is checked, even for an unknown type, which then
         * returns false. For JSON, an IOException from writing turns into false; for vCard, the
         * result comes straight from VCardUtils.
         */
        public static boolean exportContacts(Context context, String outputFilePath, int type) {
            Contacts contacts = readContacts(context);
            boolean result = false;
            switch (type) {
                case CONTACTS_FILE_TYPE_JSON:
                    try {
                        writeData2File(outputFilePath, JsonUtil.getInstance().toJson(contacts));
                        result = true;
                    } catch (IOException e) {
                        result = false;
                    }
                    break;
                case CONTACTS_FILE_TYPE_VCF:
                    result = VCardUtils.exportContacts(context, outputFilePath, contacts.getItems());
                    break;
            }
            return result;
        }

        /**
         * Runs one query over all contacts, then separate phone, email, organization and address
         * queries for each one. N contacts can therefore cost up to 4N+1 queries. A detail query
         * that returns no rows leaves the bean's default empty list or null organization in place.
         */
        private static Contacts readContacts(Context context) {

            List<ContactBean> contactArray = new ArrayList<>();
            Cursor cursor = queryContactCursor(context, null);
            if (cursor.moveToFirst()) {
                do {
                    String contactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    ContactBean contactBean = new ContactBean(name);

                    //得到手机号码
                    int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (phoneCount > 0) {
                        // The selection is built by concatenating contactID, which comes from the
                        // provider's own _ID column.
                        Cursor phoneCursor = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactID,
                                null,
                                null);

                        if (phoneCursor.moveToFirst()) {
                            List<ContactBean.PhoneInfo> phones = new ArrayList<>();
                            do {
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                                ContactBean.PhoneInfo phoneInfo = new ContactBean.PhoneInfo();
                                phoneInfo.type = type;
                                phoneInfo.number = phoneNumber;
                                phones.add(phoneInfo);
                            } while (phoneCursor.moveToNext());
                            contactBean.setPhoneList(phones);
                        }
                        phoneCursor.close();
                    }

                    Cursor emailCursor = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactID,
                            null,
                            null);

                    if (emailCursor.moveToFirst()) {
                        List<ContactBean.EmailInfo> emails = new ArrayList<>();
                        do {
                            String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            int type = emailCursor.getInt(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            ContactBean.EmailInfo emailInfo = new ContactBean.EmailInfo();
                            emailInfo.type = type;
                            emailInfo.email = email;
                            emails.add(emailInfo);
                        } while (emailCursor.moveToNext());
                        contactBean.setEmail(emails);
                    }
                    emailCursor.close();

                    // The two values bind the two "?" placeholders in order: the contact id first,
                    // then the organization mime type.
                    String[] orgWhere = new String[]{contactID, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
                    Cursor orgCur = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID + " = ?" + " AND "
                                    + ContactsContract.Data.MIMETYPE + " = ?",
                            orgWhere,
                            null);

                    // Only the first row is used, so a contact with several organizations exports
                    // just one.
                    if (orgCur.moveToFirst()) {
                        int type = orgCur.getInt(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                        String companyName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                        String positionName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
                        ContactBean.OrganizationInfo organizationInfo = new ContactBean.OrganizationInfo();
                        organizationInfo.type = type;
                        organizationInfo.companyName = companyName;
                        organizationInfo.positionName = positionName;
                        contactBean.setOrganization(organizationInfo);
                    }
                    orgCur.close();
                    // No type filter is applied, so home, work and other postal addresses are all
                    // collected.
                    Cursor addressCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=? AND " + ContactsContract.CommonDataKinds.StructuredPostal.MIMETYPE + " = ?",
                            new String[]{contactID, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);
                    if (addressCursor.moveToFirst()) {
                        List<ContactBean.WorkAddressInfo> addresses = new ArrayList<>();
                        do {
                            int id = addressCursor.getInt(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal._ID));
                            int type = addressCursor.getInt(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                            String address = addressCursor.getString(addressCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                            ContactBean.WorkAddressInfo workAddressInfo = new ContactBean.WorkAddressInfo();
                            workAddressInfo.id = id;
                            workAddressInfo.type = type;
                            workAddressInfo.workAddress = address;
                            addresses.add(workAddressInfo);
                        } while (addressCursor.moveToNext());
                        contactBean.setWorkAddress(addresses);
                    }
                    addressCursor.close();
                    // Every contact is added, even one with nothing but a name.
                    contactArray.add(contactBean);
                } while (cursor.moveToNext());
            }
            cursor.close();
            Contacts contacts = new Contacts();
            contacts.setItems(contactArray);
            return contacts;
        }

        /**
         * A null projection returns all columns, and no selection means every row in the Contacts
         * table.
         */
        private static Cursor queryContactCursor(Context context, String[] projection) {
            return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null);
        }

        /**
         * Returns true once every parsed item has been inserted, including an empty list. It
         * returns false for an unknown type, for a null result, or when parsing throws, which is
         * logged. Nothing checks for existing contacts, so importing the same file twice adds each
         * contact again. Exceptions from insertContact are not caught here.
         */
        public static boolean importContacts(Context context, String importFilePath, int type) {
            List<ContactBean> items = null;
            switch (type) {
                case CONTACTS_FILE_TYPE_JSON:
                    try {
                        Contacts contacts = JsonUtil.getInstance().fromJsonFile(importFilePath, Contacts.class);
                        if (contacts != null) {
                            items = contacts.getItems();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析json 文件出现异常。");
                    }

                    break;
                case CONTACTS_FILE_TYPE_VCF:
                    try {
                        // A null result from VCardUtils leaves items null, so nothing is inserted.
                        items = VCardUtils.importContacts(importFilePath);
                    } catch (Exception e) {
                        Log.e(TAG, "VCF 解析文件异常。");
                        e.printStackTrace();
                    }
                    break;
            }

            boolean isImport = false;

            if (items != null) {
                //写入联系人
                for (ContactBean c : items) {
                    insertContact(context, c);
                }
                isImport = true;
            }

            return isImport;
        }

    }

    /**
     * Deletes any existing file and recreates it, so opening in append mode on the new empty file
     * makes the file hold exactly data. createNewFile throws when the parent directory is missing,
     * and exportContacts turns that into false. The writer is closed in finally even if write
     * throws.
     */
    public static void writeData2File(String fileName, String data) throws IOException {
        File file = new File(fileName);
        if (file.exists()) {//先清空数据
            file.delete();
        }
        file.createNewFile();//创建文件
        FileWriter fw = new FileWriter(fileName, true);
        try {
            fw.write(data);
        } finally {
            fw.close();
        }
    }

}
