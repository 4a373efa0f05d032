/*
 * Stand-in for the device's Contacts provider (authority "com.android.contacts"): the host's contacts
 * store, an in-memory SQLite database with a raw_contacts table and a data table (one contact per raw
 * contact, so contact_id is the raw contact's _id). It takes the inserts a contacts app makes
 * (raw_contacts, then data rows of each MIME type, one by one or through applyBatch) and answers the
 * queries on contacts (_id, display_name, has_phone_number), data, data/phones, data/emails and
 * data/postals with the caller's projection, selection, arguments and sort order.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 15; i++) columns.append(", data").append(i);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0" + columns + ")");
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contact_id AS contact_id FROM data");
        // The display name is the name row's display name, else its given name, else its family name.
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id,"
                + " (SELECT COALESCE(d.data1, d.data2, d.data3) FROM data d WHERE d.raw_contact_id = r._id"
                + "  AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1) AS display_name,"
                + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number"
                + " FROM raw_contacts r WHERE r.deleted = 0");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        String kind = path.size() > 1 ? path.get(1) : null;
        if (first.equals("contacts") || first.equals("raw_contacts")) {
            qb.setTables(first.equals("contacts") ? "contacts" : "raw_contacts");
            if (kind != null) qb.appendWhere("_id = " + ContentUris.parseId(uri));
        } else if (first.equals("data")) {
            qb.setTables("data_view");
            String mimetype = "phones".equals(kind) ? Phone.CONTENT_ITEM_TYPE
                    : "emails".equals(kind) ? Email.CONTENT_ITEM_TYPE
                    : "postals".equals(kind) ? StructuredPostal.CONTENT_ITEM_TYPE : null;
            if (mimetype != null) qb.appendWhere("mimetype = '" + mimetype + "'");
            else if (kind != null) qb.appendWhere("_id = " + ContentUris.parseId(uri));
        } else {
            throw new IllegalArgumentException("unknown contacts uri " + uri);
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, table.equals("raw_contacts") ? "_id" : null,
                values == null ? new ContentValues() : values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table.equals("raw_contacts")) {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts"
                    + (selection == null ? "" : " WHERE " + selection) + ")", selectionArgs);
        }
        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (first.equals("raw_contacts") || first.equals("data")) return first;
        throw new IllegalArgumentException("read-only or unknown contacts uri " + uri);
    }
}
