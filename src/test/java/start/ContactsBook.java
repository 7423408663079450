package start;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts book, which belongs to the host: a contacts provider on ContactsContract's authority that
 * keeps contacts of one name and one phone number, lists them on Contacts.CONTENT_URI and their numbers on
 * Phone.CONTENT_URI (selected by "contact_id = N"), and takes new ones as a contacts app would insert them.
 */
public class ContactsBook extends ContentProvider {
    private final List<String[]> contacts = new ArrayList<>();

    /** Adds a contact to the host's contacts book, setting the book up on first use. */
    public static void add(String name, String phone) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (client == null) {
            Robolectric.setupContentProvider(ContactsBook.class, ContactsContract.AUTHORITY);
        } else {
            client.close();
        }
        ContentValues values = new ContentValues();
        values.put(Contacts.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, phone);
        resolver.insert(Contacts.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.equals(Phone.CONTENT_URI)) {
            MatrixCursor phones = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            String id = selection == null ? null : selection.replaceAll(".*=\\s*", "").trim();
            for (int i = 0; i < contacts.size(); i++) {
                if (id == null || id.equals(String.valueOf(i + 1))) phones.addRow(new Object[]{i + 1, contacts.get(i)[1]});
            }
            return phones;
        }
        MatrixCursor list = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
        for (int i = 0; i < contacts.size(); i++) list.addRow(new Object[]{i + 1, contacts.get(i)[0], 1});
        return list;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        contacts.add(new String[]{values.getAsString(Contacts.DISPLAY_NAME), values.getAsString(Phone.NUMBER)});
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, contacts.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
