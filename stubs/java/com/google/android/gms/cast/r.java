/* Stand-in for the Google Play services cast helper (obfuscated name "r") that names the media
 * route control category of a receiver application; the library is not served by any registry.
 */
package com.google.android.gms.cast;

import standin.cast.CastReceiver;

public final class r {
    private r() {
    }

    /** The control category of routes that can run the given receiver application. */
    public static String a(String applicationId) {
        return CastReceiver.CATEGORY_PREFIX + applicationId;
    }
}
