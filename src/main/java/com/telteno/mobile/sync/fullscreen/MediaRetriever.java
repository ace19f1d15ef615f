/*
 * Streams a URL into a local file on its own thread and sends the session ticket as the
 * Authorization header. Every listener call is posted to the main thread, and it is dropped if
 * release has cleared the listener by the time it runs. The volatile fields are written by the
 * caller and read by the download thread. cancel stops the loop at its next read; release also
 * detaches the listener.
 */
package com.telteno.mobile.sync.fullscreen;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.CloseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a media file to a local file on a background thread. Progress, completion and
 * failure reach the listener on the main thread; a cancelled download fails with
 * "HTTPCLIENT-881", a released one reports nothing more.
 */
final class MediaRetriever {
    static final String CANCELLED = "HTTPCLIENT-881";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File target;
    private volatile TransferListener listener;
    private volatile MediaRetrieveState state = MediaRetrieveState.MEDIA_RETRIEVE_STATE_IDLE;
    private volatile boolean cancelled;

    MediaRetriever(final TransferListener listener, final String url, final File target) {
        this.listener = listener;
        this.url = url;
        this.target = target;
    }

    final void start() throws FileNotFoundException {
        // Opened on the caller's thread, so a target that cannot be created throws to the caller
        // before any thread starts, and the state stays idle.
        final FileOutputStream out = new FileOutputStream(target);
        state = MediaRetrieveState.MEDIA_RETRIEVE_STATE_ACTIVE;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(out);
            }
        }, "MediaRetriever").start();
    }

    private void download(final FileOutputStream out) {
        InputStream in = null;
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", "FsioToken " + ((SyncApplication) SyncApplication.getAppContext())
                    .getFsioClient().getSession().getAccount().getTicket());
            // Any status outside 200–299 fails; for example, 404 / 100 gives 4.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            final long total = connection.getContentLengthLong();
            final byte[] buffer = new byte[16384];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked after each read, so the chunk just read is dropped and the catch below
                // reports the cancellation.
                if (cancelled) {
                    throw new IOException(CANCELLED);
                }
                out.write(buffer, 0, n);
                done += n;
                // This final copy lets the posted runnable capture the count at this point.
                final long bytes = done;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // With no known length, the total reported is the bytes so far: after two
                        // full reads, 32768 of 32768.
                        listener.onProgress(bytes, total > 0 ? total : bytes);
                    }
                });
            }
            // Closed before completion is reported, so the file is complete when the listener is
            // told.
            out.close();
            state = MediaRetrieveState.MEDIA_RETRIEVE_STATE_COMPLETE;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadComplete();
                }
            });
        } catch (final IOException e) {
            state = cancelled ? MediaRetrieveState.MEDIA_RETRIEVE_STATE_IDLE : MediaRetrieveState.MEDIA_RETRIEVE_STATE_CANCELLED;
            post(new Runnable() {
                @Override
                public void run() {
                    // The cancelled flag is read when this runs, so a cancel after the failure
                    // still reports CANCELLED. A null exception message becomes "null".
                    listener.onDownloadFailed(cancelled ? CANCELLED : String.valueOf(e.getMessage()));
                }
            });
        } finally {
            CloseUtils.close(in);
            CloseUtils.close(out);
        }
    }

    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery, so callbacks queued before release are
                // discarded.
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }

    final MediaRetrieveState getState() {
        return state;
    }

    /** Stops the download; the listener hears "HTTPCLIENT-881". */
    final void cancel() {
        cancelled = true;
        state = MediaRetrieveState.MEDIA_RETRIEVE_STATE_IDLE;
    }

    /** Stops the download without telling the listener. */
    final void release() {
        cancel();
        listener = null;
    }
}
