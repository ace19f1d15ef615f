/*
 * Opens a media file in another app. An offline copy opens at once; otherwise the file is
 * downloaded into the cache on a new thread and opened when done. Progress and errors go to the
 * OpenWithListener, taken from the constructor or from the host in onAttach. The volatile
 * cancelled flag is shared by the UI thread and the worker: each openWith resets it, and every
 * posted callback checks it.
 */
package com.telteno.mobile.sync.externalsources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.filetransfer.MediaDownload;
import com.telteno.mobile.sync.offline.OfflineCache;
import com.telteno.mobile.sync.util.AppLog;

import java.io.File;
import java.io.IOException;

/**
 * Headless fragment that fetches a file, showing progress through its listener, and then offers
 * it to another app. An offline copy is used without downloading.
 */
public class OpenWithDownloader extends Fragment {
    private static final String TAG = "OpenWithDownloader";
    static final String AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * Bound to the main looper, so listener calls made from the download thread run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenWithListener listener;
    private volatile boolean cancelled;

    public OpenWithDownloader() {
        // Retained, so the same instance and its cancelled flag survive a configuration change of
        // the host.
        setRetainInstance(true);
    }

    public OpenWithDownloader(FragmentActivity activity, OpenWithListener listener) {
        this();
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the listener replaces the one given to the constructor.
        if (context instanceof OpenWithListener) {
            listener = (OpenWithListener) context;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void openWith(final ContentMedia media) {
        cancelled = false;
        final Context context = SyncApplication.getAppContext();
        File offline = OfflineCache.getFile(media);
        if (offline != null) {
            open(context, offline);
            return;
        }
        // Only the last segment of media.name is kept, so "a/b/clip.mp4" is saved as
        // cacheDir/openwith/clip.mp4.
        final File target = new File(new File(context.getCacheDir(), "openwith"), new File(media.name).getName());
        final String message = context.getString(R.string.OPEN_WITH_DOWNLOADING);
        // Passing -1 for both sizes shows progress with an unknown size.
        listener.showProgress(message, -1, -1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MediaDownload.download(media, target, new MediaDownload.Progress() {
                        @Override
                        public void onProgress(final long bytesDownloaded, final long bytesTotal) {
                            // The catch below handles this exception like an I/O failure, but no
                            // error is shown once cancelled.
                            if (cancelled) {
                                throw new IllegalStateException("cancelled");
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled && listener != null) {
                                        listener.showProgress(message, bytesDownloaded, bytesTotal);
                                    }
                                }
                            });
                        }
                    });
                    // Runs only after download returns without throwing, and is skipped if cancel
                    // came in meanwhile.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                open(context, target);
                            }
                        }
                    });
                } catch (IOException | IllegalStateException e) {
                    AppLog.warning(TAG, "open with download failed: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled && listener != null) {
                                listener.showOpenWithError(context.getString(R.string.ERROR_OPEN_WITH_DOWNLOAD_FAILED));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    void open(Context context, File file) {
        if (listener == null) {
            return;
        }
        // The authority is the package name plus ".fileprovider", so it must match a provider
        // declared by this app.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null result means no installed app handles this type, so an error is shown instead of
        // starting the intent.
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.showOpenWithError(context.getString(R.string.ERROR_NO_SUITABLE_PICKER));
        } else {
            listener.openExternalIntent(intent);
        }
    }

    static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "*/*";
    }
}
