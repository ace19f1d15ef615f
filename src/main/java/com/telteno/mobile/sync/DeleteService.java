/*
 * Background service that gathers the ids of media in cloud-registry states 1 and 2. It then
 * deletes every kept offline copy whose id is not among them. The intent's contents are not read.
 */
package com.telteno.mobile.sync;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.offline.OfflineMediaStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * After items or paths leave the cloud registry, deletes the offline copies whose item is no
 * longer marked for offline use.
 */
public class DeleteService extends IntentService {

    public DeleteService() {
        super("DeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SQLiteDatabase db = ((SyncApplication) getApplication()).getMainDatabase();
        Set wanted = new HashSet();
        // Both states 1 and 2 count as wanted, and an id that appears in both is stored once in
        // the set.
        for (int state = 1; state <= 2; state++) {
            Iterator iterator = CloudStatusRegistry.getMediaWithState(state, db).iterator();
            while (iterator.hasNext()) {
                wanted.add(((ContentMedia) iterator.next()).id);
            }
        }
        // When the registry returns no media in either state, the set is empty and every kept
        // offline copy is removed.
        for (String id : OfflineMediaStore.getKeptIds()) {
            if (!wanted.contains(id)) {
                OfflineMediaStore.removeMedia(id);
            }
        }
    }
}
