package com.telteno.mobile.sync.check;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.journal.JournalRange;
import com.telteno.mobile.sync.journal.JournalScope;

import java.util.HashSet;
import java.util.Set;

/**
 * Finds the cached items a metadata notification of a journal range may concern: the images,
 * videos and audio under the range's path.
 */
public final class MetadataChecker {

    public interface Callback {
        void onChangedItems(Set items);
    }

    private MetadataChecker() {
    }

    public static void checkMetadata(final JournalRange range, FsioClient client, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Set items = new HashSet(CloudStatusRegistry.getMediaWithMetadata(
                        range.getScope() == JournalScope.ME ? "/me/files/" : range.getPath() + "/",
                        ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChangedItems(items);
                    }
                });
            }
        }, "MetadataChecker").start();
    }
}
