/* Stand-in for the Google Play services cast MediaInfo builder (obfuscated name "t"); the library
 * is not served by any registry here.
 */
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class t {
    private final s info;

    public t(String contentId) {
        info = new s(contentId);
    }

    /** Stream type: 0 none, 1 buffered. */
    public t a(int streamType) {
        info.streamType = streamType;
        return this;
    }

    public t a(String contentType) {
        info.contentType = contentType;
        return this;
    }

    public t a(u metadata) {
        info.metadata = metadata;
        return this;
    }

    public t a(JSONObject customData) {
        info.customData = customData;
        return this;
    }

    /** Builds the media info. */
    public s a() {
        return info;
    }
}
