/* Stand-in for the cast companion library's video cast consumer (obfuscated name "a.d"); the
 * library is not served by any registry here. Subclasses override the callbacks they need.
 */
package com.google.sample.castcompanionlibrary.cast.a;

import com.google.android.gms.cast.ApplicationMetadata;

public class d {
    /** The receiver application is connected. */
    public void a(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    /** The receiver application reports a new status text. */
    public void a(String appStatus) {
    }
}
