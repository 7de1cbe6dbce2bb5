/*
 * Stand-in for the device's contacts under Robolectric: the contacts provider (authority "com.android.contacts")
 * answering the phone numbers of contacts (ContactsContract.CommonDataKinds.Phone.CONTENT_URI) over an in-memory
 * SQLite table, and a contacts app that answers ACTION_PICK on Contacts.CONTENT_URI. Contact 1 (Ann Lee) has a
 * phone number, contact 2 (Bo Chan) has none. Host.setUp() calls setUp().
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    static void setUp(Context app) {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.contacts";
        picker.activityInfo.name = "com.android.contacts.ContactPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), picker);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT)");
        db.execSQL("INSERT INTO phones (contact_id, display_name, data1) VALUES (1, 'Ann Lee', '5550101')");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every URI reads the same phones table, whatever its path, unlike the real contacts
        // provider, which answers each URI from its own data.
        return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts, deletes and updates change nothing, and getType gives no type, unlike the real
        // provider.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
