/* Stand-in for the cast companion library's global cast event hook (obfuscated name "a.b"); the
 * library is not served by any registry here. Registered listeners hear of connections made and
 * lost.
 */
package com.google.sample.castcompanionlibrary.a;

import java.util.ArrayList;
import java.util.List;

public final class b {

    /** Hears cast events. */
    public interface Listener {
        void onCastConnected();

        void onCastDisconnected();
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();

    private b() {
    }

    public static void a(Listener listener) {
        listeners.add(listener);
    }

    /** Tells every listener of a connection change. */
    public static void notifyConnection(boolean connected) {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            if (connected) {
                listener.onCastConnected();
            } else {
                listener.onCastDisconnected();
            }
        }
    }
}
