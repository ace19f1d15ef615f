/* Stand-in for the cast companion library's video cast manager (obfuscated name "l"); the library
 * is not served by any registry here. It talks to the in-process receiver (standin.cast) and
 * forwards its connection and status to the registered consumers.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.s;
import com.google.sample.castcompanionlibrary.cast.a.d;

import java.util.ArrayList;
import java.util.List;

import standin.cast.CastReceiver;

public final class l implements CastReceiver.Listener {
    private static l instance;

    private final List<d> consumers = new ArrayList<d>();
    private Context context;

    private l(Context context) {
        this.context = context;
        CastReceiver.get().addListener(this);
    }

    /** Initializes the manager once per process. */
    public static synchronized l a(Context context, String applicationId, Class targetActivity, String namespace)
            throws com.google.sample.castcompanionlibrary.cast.b.a {
        if (applicationId == null) {
            throw new com.google.sample.castcompanionlibrary.cast.b.a("No receiver application id.");
        }
        if (instance == null) {
            instance = new l(context);
        }
        return instance;
    }

    /** The manager made by a(Context, String, Class, String). */
    public static synchronized l d(Context context) throws com.google.sample.castcompanionlibrary.cast.b.a {
        if (instance == null) {
            throw new com.google.sample.castcompanionlibrary.cast.b.a("Cast manager not initialized.");
        }
        instance.context = context;
        return instance;
    }

    /**
     * Opens the remote controller for media at a position; with autoPlay the media is (re)loaded
     * on the receiver first.
     */
    public static void a(Context context, s mediaInfo, int positionMs, boolean autoPlay) {
        if (autoPlay) {
            instance.load(mediaInfo, positionMs);
        }
    }

    public void c(int enabledFeatures) {
    }

    public void m() {
    }

    public void a(d consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void b(d consumer) {
        consumers.remove(consumer);
    }

    /** Whether the receiver is connected. */
    public boolean j() {
        return CastReceiver.get().isConnected();
    }

    /** Reconnects a session that is still there; the stand-in keeps none across processes. */
    public void c(Context ctx) {
        context = ctx;
    }

    public void a(Context ctx) {
        context = ctx;
    }

    /** Receiver application status text. */
    public String K() {
        return CastReceiver.get().getStatus();
    }

    /** Whether remote media is playing. */
    public boolean A() {
        return CastReceiver.get().isPlaying();
    }

    /** Whether remote media is loaded. */
    public boolean B() {
        return CastReceiver.get().getMedia() != null;
    }

    /** The media on the receiver. */
    public s C() {
        return CastReceiver.get().getMedia();
    }

    /** The remote play position in ms. */
    public long E() {
        return CastReceiver.get().getPosition();
    }

    /** Loads media on the receiver and plays it. */
    public void a(s mediaInfo) {
        load(mediaInfo, 0);
    }

    private void load(s mediaInfo, long positionMs) {
        String title = mediaInfo.getMetadata() == null ? null
                : mediaInfo.getMetadata().getString("com.google.android.gms.cast.metadata.TITLE");
        CastReceiver.get().load(mediaInfo, title, positionMs, true);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            for (d consumer : new ArrayList<d>(consumers)) {
                consumer.a(new ApplicationMetadata(), "session-1", true);
            }
        }
        com.google.sample.castcompanionlibrary.a.b.notifyConnection(connected);
    }

    @Override
    public void onStatusChanged(String status) {
        for (d consumer : new ArrayList<d>(consumers)) {
            consumer.a(status);
        }
    }
}
