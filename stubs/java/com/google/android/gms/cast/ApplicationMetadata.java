/* Stand-in for the Google Play services cast ApplicationMetadata; the library is not served by
 * any registry here. Describes the receiver application that was connected.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}
