package standin.host;

import android.net.Uri;

/**
 * Stands in for the phone's SMS store (authority "sms", Telephony.Sms.CONTENT_URI).
 */
public class SmsStoreProvider extends TableProvider {
    public static final String AUTHORITY = "sms";

    @Override
    protected String[] getSchema() {
        return new String[] {"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, "
                + "body TEXT, date INTEGER, date_sent INTEGER, type INTEGER, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)"};
    }

    @Override
    protected String getTable(Uri uri) {
        // Every uri reads the whole table; Android's SMS provider narrows inbox or sent uris to
        // rows of that type.
        return "sms";
    }
}
