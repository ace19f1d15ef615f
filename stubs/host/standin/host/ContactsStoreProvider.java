package standin.host;

import android.net.Uri;

/**
 * Stands in for the phone's contacts store (authority "com.android.contacts"): the data rows, one
 * per name, phone number or e-mail address of a contact.
 */
public class ContactsStoreProvider extends TableProvider {
    public static final String AUTHORITY = "com.android.contacts";

    @Override
    protected String[] getSchema() {
        return new String[] {"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
                + "mimetype TEXT, data1 TEXT)"};
    }

    @Override
    protected String getTable(Uri uri) {
        return "data";
    }
}
