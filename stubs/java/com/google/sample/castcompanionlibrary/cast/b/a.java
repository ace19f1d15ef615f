/* Stand-in for the cast companion library's cast exception (obfuscated name "b.a"); the library
 * is not served by any registry here.
 */
package com.google.sample.castcompanionlibrary.cast.b;

public class a extends Exception {
    public a(String message) {
        super(message);
    }
}
