/* Stand-in for a Chromecast device on the local network (no device exists here).
 * A plain in-process receiver: it offers one route, keeps the media it was sent with its custom
 * data, reports its application status and its play position.
 */
package standin.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.s;

import java.util.ArrayList;
import java.util.List;

public final class CastReceiver {

    /** Told about connection and status changes. */
    public interface Listener {
        void onConnectionChanged(boolean connected);

        void onStatusChanged(String status);
    }

    public static final String ROUTE_NAME = "Living Room TV";
    public static final String CATEGORY_PREFIX = "standin.cast.CATEGORY/";
    public static final String STATUS_READY = "Ready To Cast";
    public static final String STATUS_CASTING = "Now Casting: ";

    private static CastReceiver instance;

    private final List<Listener> listeners = new ArrayList<Listener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private s media;
    private String title;
    private boolean playing;
    private long startPosition;
    private long startTime;
    private final List<s> loaded = new ArrayList<s>();

    public static synchronized CastReceiver get() {
        if (instance == null) {
            instance = new CastReceiver();
        }
        return instance;
    }

    /** Forgets what was cast and drops the connection: the device as switched on. */
    public synchronized void reset() {
        connected = false;
        media = null;
        title = null;
        playing = false;
        loaded.clear();
    }

    /** The device's own remote stops what plays; the receiver is ready again. */
    public void stop() {
        media = null;
        playing = false;
        post(false, getStatus());
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (!connected) {
            connected = true;
            post(true, null);
            post(false, getStatus());
        }
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            post(true, null);
        }
    }

    /** Loads media sent by a sender; media with a stream type other than 0 starts playing. */
    public void load(s mediaInfo, String mediaTitle, long positionMs, boolean autoPlay) {
        if (!connected) {
            throw new IllegalStateException("No connection to the receiver.");
        }
        media = mediaInfo;
        title = mediaTitle;
        loaded.add(mediaInfo);
        playing = autoPlay && mediaInfo.getStreamType() != 0;
        startPosition = positionMs;
        startTime = SystemClock.uptimeMillis();
        post(false, getStatus());
    }

    public String getStatus() {
        return media == null ? STATUS_READY : STATUS_CASTING + title;
    }

    public s getMedia() {
        return media;
    }

    /** Everything loaded since the device was reset, oldest first. */
    public List<s> getLoaded() {
        return loaded;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getPosition() {
        if (media == null) {
            return 0;
        }
        return playing ? startPosition + SystemClock.uptimeMillis() - startTime : startPosition;
    }

    private void post(final boolean connection, final String status) {
        final List<Listener> targets = new ArrayList<Listener>(listeners);
        final boolean nowConnected = connected;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : targets) {
                    if (connection) {
                        listener.onConnectionChanged(nowConnected);
                    } else {
                        listener.onStatusChanged(status);
                    }
                }
            }
        });
    }
}
