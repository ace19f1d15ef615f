package com.telteno.mobile.sync.groupedgrid;

import static com.telteno.mobile.sync.StartedApp.media;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartedApp;
import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * The rules the grid rests on: sorting picks the grouping, and a two-finger range selects
 * the items between the fingers in reading order, at a row's end and across groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class GridRulesTest {
    private static final String USER = "rules@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String LAPTOP = "/me/files/devices/Laptop";
    /**
     * One day in milliseconds, 24 × 3600 × 1000 = 86,400,000, used to back-date files.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Gives each test a fresh directory for the server's files, removed once the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private MainActivity home;
    private GridScreen grid;

    @Before
    public void startApp() throws Exception {
        app = StartedApp.start(folder.newFolder("server"));
        String uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * DAY, 1L << 32);
        // Zero-padding keeps name order equal to number order: p09 sorts before p10, where p9
        // would sort after p10.
        for (int i = 1; i <= 12; i++) {
            StandInServer.addFile(uid, LAPTOP + "/Pictures/p" + (i < 10 ? "0" : "") + i + ".jpg", new byte[100]);
        }
        StandInServer.addFile(uid, LAPTOP + "/Videos/clip.mp4", new byte[100]);
        StandInServer.addFile(uid, LAPTOP + "/Dated/big.jpg", new byte[2 * 1024 * 1024]);
        // Three files get set ages of now, three days back and four hundred days back, one for
        // each date group; big.jpg gets no set age, and the date test counts it in today's group
        // with today.jpg.
        dated(uid, "today.jpg", 0);
        dated(uid, "week.jpg", 3 * DAY);
        dated(uid, "old.jpg", 400 * DAY);
        // Every file is on the server before sign-in, so the first load of the app already sees
        // them.
        home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
    }

    private static void dated(String uid, String name, long age) throws Exception {
        String path = LAPTOP + "/Dated/" + name;
        StandInServer.addFile(uid, path, new byte[10]);
        // Overwrites the stored modified time and journals the changed record as an Update, so the
        // app's journal sync picks up the back-dated time.
        Map<String, Object> file = StandInServer.store().file(uid, path);
        file.put("modified", System.currentTimeMillis() - age);
        StandInServer.store().appendJournal(uid, "Update", "image", path, null, file);
    }

    @After
    public void stopServer() {
        StartedApp.stop();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void openSorted(String path, CollectionFilter sort) {
        // The sort is saved under the folder grid's list key for this folder's id before the
        // folder opens, so the grid reads it when it loads; settle then waits for the new
        // provider's groups.
        AppSettings.saveCollectionFilter(RuntimeEnvironment.getApplication(),
                GridType.FOLDER_NAVIGATION_VIEW.name() + "_list:" + media(path).id, sort);
        home.openFolder(media(path));
        grid.settle();
    }

    /**
     * Walks groups and then items in provider index order, so names come back in the order the
     * grid holds them across groups.
     */
    private List<String> selectedNames() {
        List<String> names = new ArrayList<String>();
        GroupProvider provider = grid.provider();
        for (int g = 0; g < provider.getGroupCount(); g++) {
            for (int i = 0; i < provider.getGroup(g).getCount(); i++) {
                ContentMedia media = provider.getMedia(g, i);
                if (provider.isSelected(media)) {
                    names.add(media.name);
                }
            }
        }
        return names;
    }

    /**
     * Opens selection mode with a long press and leaves nothing selected.
     */
    private void startSelectionMode(String cellName) {
        grid.longPress(cellName);
        assertTrue(MainActivity.isActionsMenuOpen());
        // The long press selects the pressed cell as it opens selection mode, and tapping that
        // cell toggles it off, so range tests start from an empty selection.
        grid.tap(cellName);
        assertTrue(selectedNames().isEmpty());
    }

    @Test
    public void dateSortGroupsByAgeInSortDirection() {
        openSorted(LAPTOP + "/Dated", CollectionFilter.DATE_MODIFIED_DESC);
        assertTrue(grid.provider() instanceof DateGroupProvider);
        // groupTitles leaves out empty groups, so only the three groups holding files are
        // compared; descending date order puts the newest group first.
        assertEquals(Arrays.asList(text(R.string.GRID_GROUP_TODAY), text(R.string.GRID_GROUP_LAST_WEEK),
                text(R.string.GRID_GROUP_OLDER)), grid.groupTitles());
        assertEquals(2, grid.group(text(R.string.GRID_GROUP_TODAY)).getCount());

        // Reopening the folder with the ascending sort reverses the group order.
        openSorted(LAPTOP + "/Dated", CollectionFilter.DATE_MODIFIED_ASC);
        assertEquals(Arrays.asList(text(R.string.GRID_GROUP_OLDER), text(R.string.GRID_GROUP_LAST_WEEK),
                text(R.string.GRID_GROUP_TODAY)), grid.groupTitles());
    }

    @Test
    public void rangeFromARowsLastCellTakesTheNextRowsFirst() {
        openSorted(LAPTOP + "/Pictures", CollectionFilter.FILE_NAME_ASC);
        // Starting on p12, away from the range, keeps the long-pressed cell out of the cells under
        // test.
        startSelectionMode("p12.jpg");

        // Three columns: p03 ends the first row, p04 starts the second.
        grid.twoFingerDown(grid.cell("p03.jpg"), grid.cell("p04.jpg"));

        assertEquals(Arrays.asList("p03.jpg", "p04.jpg"), selectedNames());

        // Both ends selected: the same range is deselected.
        grid.twoFingerDown(grid.cell("p03.jpg"), grid.cell("p04.jpg"));
        assertTrue(selectedNames().isEmpty());
    }

    @Test
    public void rangeAcrossGroupsTakesTheFirstGroupsTailAndTheLastGroupsHead() {
        // No folder is opened here, so this is the home grid, which groups media by type; its
        // photos group shows only up to a cap of items.
        GroupProvider provider = grid.provider();
        int photos = grid.groupPosition(text(R.string.FILTERS_SELECT_PHOTOS_TITLE));
        int videos = grid.groupPosition(text(R.string.FILTERS_SELECT_VIDEOS_TITLE));
        String firstPhoto = provider.getMedia(photos, 0).name;
        // Indexes 7 and 8 are the eighth and ninth photos, and the test expects the ninth to be
        // the last photo on screen; a range from the eighth to clip.mp4 then takes two photos and
        // the one video.
        String eighth = provider.getMedia(photos, 7).name;
        String ninth = provider.getMedia(photos, 8).name;
        startSelectionMode(firstPhoto);

        grid.twoFingerDown(grid.cell(eighth), grid.cell("clip.mp4"));

        List<String> selected = selectedNames();
        assertTrue(selected.containsAll(Arrays.asList(eighth, ninth, "clip.mp4")));
        // Items past the show-all cap are not on screen and stay unselected.
        assertEquals(3, selected.size());
        // Index 6 sits just before the range start and must stay unselected.
        assertFalse(provider.isSelected(provider.getMedia(photos, 6)));
        // The videos group holds only clip.mp4, so its head is the whole group.
        assertEquals(1, provider.getGroup(videos).getCount());
    }
}
