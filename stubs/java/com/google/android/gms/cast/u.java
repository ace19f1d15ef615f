/* Stand-in for the Google Play services cast MediaMetadata (obfuscated name "u"); the library is
 * not served by any registry here. Type 1 movie, 3 music track, 4 photo.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class u {
    private final int type;
    private final Map<String, String> values = new HashMap<String, String>();
    private final List<WebImage> images = new ArrayList<WebImage>();

    public u(int type) {
        this.type = type;
    }

    public void a(String key, String value) {
        values.put(key, value);
    }

    public void a(WebImage image) {
        images.add(image);
    }

    public int getType() {
        return type;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public List<WebImage> getImages() {
        return images;
    }
}
