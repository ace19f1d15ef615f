/*
 * Uploads a local Uri to the content host with a PUT. getPath builds the target path from
 * targetDir and getName. getEntity streams the Uri's content from the ContentResolver as the body.
 * readResponse keeps the service's time and subscription end in a CloudItem. getName runs on every
 * getPath call, so a content Uri is queried each time.
 */
package com.telteno.mobile.backend.fsio.request;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.telteno.mobile.backend.fsio.CloudItem;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

/**
 * Uploads a local file (any content or file Uri) into a cloud folder under its own name. The
 * answer carries the service's time and the account's subscription end:
 * {"item":{...},"time":ms,"subscriptionEnd":ms|null}.
 */
public class FileUploadRequest extends FsioFailureResponse {
    private final ContentResolver resolver;
    private final Uri file;
    private final String targetDir;
    private CloudItem cloudItem;

    public FileUploadRequest(ContentResolver resolver, Uri file, String targetDir) {
        this.resolver = resolver;
        this.file = file;
        this.targetDir = targetDir;
    }

    @Override
    public Host getHost() {
        return Host.CONTENT;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    @Override
    public String getPath() {
        // A slash is added only when missing, so "/me/files" and "/me/files/" both give
        // "/me/files/photo.jpg" for the name "photo.jpg".
        String dir = targetDir.endsWith("/") ? targetDir : targetDir + "/";
        return "fsio/content?path=" + URLEncoder.encode(dir + getName());
    }

    String getName() {
        String name = null;
        // Only content Uris are queried for a display name; any other scheme goes straight to the
        // last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(file.getScheme())) {
            Cursor cursor = resolver.query(file, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
            // ContentResolver.query can return null, for example when no provider answers; that
            // case falls through to the fallback.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return name != null ? name : file.getLastPathSegment();
    }

    @Override
    protected HttpEntity getEntity() throws IOException {
        // Each call opens a new stream from the resolver. A Uri that cannot be opened makes
        // openInputStream throw FileNotFoundException, which is an IOException.
        return new InputStreamEntity(resolver.openInputStream(file));
    }

    @Override
    protected void readResponse(JSONObject body) {
        // Uses optLong rather than getLong, so a missing "time" gives 0 instead of throwing. A
        // null or absent subscriptionEnd gives a null Date.
        cloudItem = new CloudItem(body.optLong("time"),
                body.isNull("subscriptionEnd") ? null : new Date(body.optLong("subscriptionEnd")));
    }

    public CloudItem getCloudItem() {
        return cloudItem;
    }
}
