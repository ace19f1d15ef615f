/* Stand-in for the Google Play services cast MediaInfo (obfuscated name "s"); the library is not
 * served by any registry here. Holds what a sender describes; f() gives the custom data.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class s {
    final String contentId;
    int streamType;
    String contentType;
    u metadata;
    JSONObject customData;

    s(String contentId) {
        this.contentId = contentId;
    }

    /** The custom data sent with the media, or null. */
    public JSONObject f() {
        return customData;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public u getMetadata() {
        return metadata;
    }
}
