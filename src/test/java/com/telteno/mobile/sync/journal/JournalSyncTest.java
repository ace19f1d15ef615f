package com.telteno.mobile.sync.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.MediaType;
import com.telteno.mobile.sync.backup.BackupFixture;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Json;
import standin.StandInServer;
import standin.Store;

/**
 * Journal sync against the stand-in server: the initial sync, an incremental update, and a
 * change pushed through the notification long-poll.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalSyncTest {
    /**
     * Key of the completion code inside each report; optInt reads 0 when it is absent.
     */
    private static final String CODE = "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE";
    private static final String PHOTO = "/me/files/devices/Phone/photos/a.jpg";
    private static final String NOTE = "/me/files/devices/Phone/note.txt";

    private BackupFixture fixture;
    /**
     * Every report in arrival order, across all syncs of a test.
     */
    private final List<JSONObject> reports = new ArrayList<JSONObject>();
    private final JsonResultCallback observer = new JsonResultCallback() {
        @Override
        public void onJsonResponse(JSONObject json) {
            reports.add(json);
        }
    };

    @Before
    public void setUp() throws Exception {
        fixture = new BackupFixture();
        StandInServer.addFile(fixture.uid, PHOTO, new byte[] { 1, 2, 3 });
        StandInServer.addFile(fixture.uid, NOTE, "hello".getBytes("UTF-8"));
        observer.register();
    }

    @After
    public void tearDown() {
        observer.unregister();
        fixture.app.stopUeb();
    }

    private int sync() throws InterruptedException {
        // Counting only reports that come after the request keeps an earlier sync's final code
        // from ending this wait.
        final int before = reports.size();
        fixture.app.getJournal().requestUpdate();
        // Code 7 does not end the wait: the initial sync's first report carries it. A 0, from a
        // missing code or no report yet, also keeps waiting.
        BackupFixture.waitFor(() -> lastCode(before) > 0 && lastCode(before) != 7);
        return lastCode(before);
    }

    private int lastCode(int from) {
        // Only the newest report counts, and only once more than from reports exist.
        return reports.size() > from ? reports.get(reports.size() - 1).optInt(CODE) : 0;
    }

    private ContentMedia find(String path) {
        return CloudStatusRegistry.findMedia(path, fixture.app.getMainDatabase());
    }

    @Test
    public void initialSyncFillsCacheWithProgress() throws Exception {
        assertEquals(8, sync());
        assertEquals(7, reports.get(0).optInt(CODE));

        ContentMedia photo = find(PHOTO);
        assertNotNull(photo);
        assertEquals(MediaType.MEDIA_IMAGE, photo.mediaType);
        // The photo's parent folder is cached as a folder entry too, though only files were added
        // on the server.
        assertTrue(find("/me/files/devices/Phone/photos").isFolder());
        assertNotNull(find(NOTE));

        boolean announced = false;
        // Looks for a cache-changed broadcast whose row ids include the photo's row, showing the
        // change was announced.
        for (Intent intent : shadowOf(fixture.app).getBroadcastIntents()) {
            long[] rows = intent.getLongArrayExtra(CloudStatusRegistry.EXTRA_ROWS);
            if (CloudStatusRegistry.ACTION_CACHE_CHANGED.equals(intent.getAction()) && rows != null) {
                for (long row : rows) {
                    announced |= row == photo.getRowId();
                }
            }
        }
        assertTrue(announced);
    }

    @Test
    public void incrementalUpdateAppliesDeleteAndRename() throws Exception {
        assertEquals(8, sync());
        // The id is kept to check that the rename moves the same entry instead of adding a new
        // one.
        String id = find(PHOTO).id;
        StandInServer.store().deleteEntry(fixture.uid, NOTE);
        StandInServer.store().renameEntry(fixture.uid, PHOTO, "/me/files/devices/Phone/photos/b.jpg");
        // Created and renamed within one journal page.
        StandInServer.addFile(fixture.uid, "/me/files/devices/Phone/c.txt", new byte[] { 5 });
        StandInServer.store().renameEntry(fixture.uid, "/me/files/devices/Phone/c.txt", "/me/files/devices/Phone/d.txt");

        // One update applies the delete, the rename and the created-then-renamed file, and ends
        // with code 1.
        assertEquals(1, sync());
        // The file created and renamed in one page is found under its final name.
        assertNotNull(find("/me/files/devices/Phone/d.txt"));
        assertNull(find(NOTE));
        assertNull(find(PHOTO));
        // The renamed photo keeps the id it had under its old path.
        assertEquals(id, find("/me/files/devices/Phone/photos/b.jpg").id);

        // Nothing new on the server: done without updates.
        assertEquals(2, sync());
    }

    @Test
    public void groupSpaceParticipantIsAddedAndRemovedByTheJournal() throws Exception {
        final Map<String, Object> team = Json.object("id", "c5", "name", "Team", "path", "/collaborations/c5",
                "type", "collaboration", "version", 1L);
        // The collaboration is put in the account and journaled under the store's lock, so server
        // code taking the same lock sees both at once.
        synchronized (StandInServer.store()) {
            Store.map(StandInServer.store().account(fixture.uid), "collaborations").put("c5", team);
            StandInServer.store().appendJournal(fixture.uid, "Create", "collaboration", "/collaborations/c5", null, team);
        }
        assertEquals(8, sync());
        final String participant = "/collaborations/c5/participants/u7";
        StandInServer.store().appendJournal(fixture.uid, "Create", "participant", participant, null,
                Json.object("name", "Ann", "version", 1L));
        assertEquals(1, sync());
        // participants() counts the rows in the cache database's participant table.
        assertEquals(1, participants());

        StandInServer.store().appendJournal(fixture.uid, "Delete", "participant", participant, null, null);
        assertEquals(1, sync());
        assertEquals(0, participants());
    }

    private long participants() {
        return DatabaseUtils.queryNumEntries(fixture.app.getMainDatabase(), "participant");
    }

    @Test
    public void changePushedThroughLongPollReachesCache() throws Exception {
        assertEquals(8, sync());
        fixture.app.startUeb();
        // The first poll answers at once with every state, which starts a journal update.
        BackupFixture.waitFor(() -> lastCode(1) == 2);

        // No requestUpdate follows, so the new file can only reach the cache through the running
        // poll.
        StandInServer.addFile(fixture.uid, "/me/files/devices/Phone/new.jpg", new byte[] { 4 });
        BackupFixture.waitFor(() -> find("/me/files/devices/Phone/new.jpg") != null);
        // The update the poll started ends with code 1.
        BackupFixture.waitFor(() -> lastCode(1) == 1);
    }
}
