/*
 * Checks how the grid lists group spaces and collections against StandInServer. Setup adds the
 * laptop files through GridScreen.addLaptopFiles, seeds two collections and two group spaces, one
 * of each with content and one of each empty, stars one picture through a journal Update, then
 * signs in and settles the grid. The test opens each root from the home screen, taps each
 * container by name and checks the grid type, the listed cells or the empty-state text.
 */
package com.telteno.mobile.sync;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.dialogs.SortOptionsDialogFragment;
import com.telteno.mobile.sync.fullscreen.FullScreenActivity;
import com.telteno.mobile.sync.groupedgrid.ExpandableGroup;
import com.telteno.mobile.sync.groupedgrid.FileNameGroupProvider;
import com.telteno.mobile.sync.groupedgrid.FileSizeGroupProvider;
import com.telteno.mobile.sync.groupedgrid.GridScreen;
import com.telteno.mobile.sync.groupedgrid.GridType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Json;
import standin.StandInServer;
import standin.Store;

/**
 * The grid's collections and group spaces, from the main screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GridContainersTest {
    private static final String USER = "grid@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String LAPTOP = "/me/files/devices/Laptop";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private String uid;
    private MainActivity home;
    private GridScreen grid;

    @Before
    public void startApp() throws Exception {
        app = StartedApp.start(folder.newFolder("server"));
        // The third argument is thirty days past now in milliseconds; the returned uid keys every
        // file and container added in setup.
        uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        GridScreen.addLaptopFiles(uid, LAPTOP);
        seedContainers();
        // The star is set on the stored file and sent as an Update journal entry, so the app
        // learns it through the journal.
        Map<String, Object> picture = StandInServer.store().file(uid, LAPTOP + "/Pictures/p01.jpg");
        picture.put("starred", Boolean.TRUE);
        StandInServer.store().appendJournal(uid, "Update", "image", LAPTOP + "/Pictures/p01.jpg", null, picture);
        home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
    }

    /**
     * "Trips" holds p01.jpg and p02.jpg, "Nothing" has an items list that is present but empty,
     * and of the group spaces only "Team" gets a file, shared.jpg.
     */
    private void seedContainers() throws Exception {
        Store store = StandInServer.store();
        container(store, "collections", "list", "/me/lists/", "l901", "Trips",
                Arrays.asList(LAPTOP + "/Pictures/p01.jpg", LAPTOP + "/Pictures/p02.jpg"));
        container(store, "collections", "list", "/me/lists/", "l902", "Nothing", Arrays.asList());
        container(store, "collaborations", "collaboration", "/collaborations/", "c903", "Team", null);
        container(store, "collaborations", "collaboration", "/collaborations/", "c904", "Empty", null);
        store.putEntry(uid, "/collaborations/c903/shared.jpg", new byte[50]);
    }

    /**
     * Builds a container entry whose path is root plus id, with version 1 and, when items is not
     * null, a mutable ArrayList copy of the paths, separate from the caller's fixed-size list.
     * Under the store's lock it is added to the account's map for that kind and journaled as a
     * Create; null items leaves the key out.
     */
    private void container(Store store, String kind, String type, String root, String id, String name, List<String> items) {
        Map<String, Object> entry = Json.object("id", id, "name", name, "path", root + id, "type", type, "version", 1L);
        if (items != null) {
            entry.put("items", new ArrayList<Object>(items));
        }
        synchronized (store) {
            Store.map(store.account(uid), kind).put(id, entry);
            store.appendJournal(uid, "Create", type, root + id, null, entry);
        }
    }

    @After
    public void stopServer() {
        StartedApp.stop();
    }

    /**
     * Expected texts are read from the application's resources, the same strings the screens show.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void openFolder(final String path) {
        // home.openFolder takes the cached media object, not a path, so the wait lasts until the
        // app has cached that folder.
        grid.waitFor("the cached folder " + path, () -> media(path) != null);
        home.openFolder(media(path));
        grid.settle();
    }

    @Test
    public void collectionsAndGroupSpacesListTheirItemsOrEmptyTexts() {
        home.openCollaborationsRoot();
        grid.settle();
        // containsAll rather than equality lets the root list other group spaces without failing;
        // Team's cell must also show its file-name label.
        assertTrue(grid.cellNames().containsAll(Arrays.asList("Team", "Empty")));
        assertEquals(View.VISIBLE, grid.cell("Team").findViewById(R.id.gridColumnFileName).getVisibility());
        grid.tap("Team");
        grid.settle();
        assertEquals(GridType.COLLABORATION_ITEMS_VIEW, grid.fragment().getGridType());
        assertEquals(Arrays.asList("shared.jpg"), grid.cellNames());

        home.openCollaborationsRoot();
        grid.settle();
        grid.tap("Empty");
        grid.settle();
        TextView empty = (TextView) home.findViewById(R.id.text_view_notification_text);
        // The empty group space's text is the format string filled with the add-to action's title,
        // built here the same way for comparison.
        assertEquals(String.format(text(R.string.EMPTY_GROUP_SPACE_TEXT), text(R.string.ACTION_ADD_TO_TITLE)),
                empty.getText().toString());

        home.openCollectionsRoot();
        grid.settle();
        assertTrue(grid.cellNames().containsAll(Arrays.asList("Trips", "Nothing")));
        grid.tap("Trips");
        grid.settle();
        assertEquals(GridType.COLLECTION_ITEMS_VIEW, grid.fragment().getGridType());
        // The provider's total of 2 matches the two items in "Trips", and both names must appear
        // among the cells.
        assertEquals(2, grid.provider().getTotalCount());
        assertTrue(grid.cellNames().containsAll(Arrays.asList("p01.jpg", "p02.jpg")));

        home.openCollectionsRoot();
        grid.settle();
        grid.tap("Nothing");
        grid.settle();
        // The notification view is looked up again after navigating; an empty collection shows the
        // general no-items text rather than the group-space text.
        empty = (TextView) home.findViewById(R.id.text_view_notification_text);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(text(R.string.NO_ITEMS_TO_SHOW_TITLE_ANDROID), empty.getText().toString());
    }
}
