/* Stand-in for the Google Play services WebImage (an image by URL); the library is not served by
 * any registry here.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
