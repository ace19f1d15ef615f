package standin.host;

import android.net.Uri;

/**
 * Stands in for the phone's media store (authority "media"): the external images and videos.
 */
public class MediaStoreProvider extends TableProvider {
    public static final String AUTHORITY = "media";

    @Override
    protected String[] getSchema() {
        final String columns = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, "
                + "mime_type TEXT, date_added INTEGER, date_modified INTEGER)";
        return new String[] {"CREATE TABLE images" + columns, "CREATE TABLE video" + columns};
    }

    @Override
    protected String getTable(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }
}
