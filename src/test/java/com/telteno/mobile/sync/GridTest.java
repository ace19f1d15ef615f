/*
 * Robolectric tests of the main screen's grouped grid, each driven through GridScreen against
 * files that StandInServer holds for one signed-in account. Before each test the server starts in
 * a fresh temporary folder and gets the account and its laptop folders. It also gets one tiny PNG
 * that is marked starred through a journal update. The app then signs in and settles on the Home
 * grid. Tests share the app, the main activity and the GridScreen handle made there, and open
 * folders only once the cache knows them. They call settle after each action so the grid has
 * finished laying out before asserting.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.contacts.ContactsFragment;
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

import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

/**
 * Browsing in the grid, each case from the main screen against the stand-in server's files.
 */
@RunWith(RobolectricTestRunner.class)
public class GridTest {
    private static final String USER = "grid@example.com";
    private static final String PASSWORD = "secret-1";
    /**
     * Server path of the laptop device; every folder and file path in these tests is built by
     * appending to it.
     */
    private static final String LAPTOP = "/me/files/devices/Laptop";

    /**
     * Gives each test its own server data folder, removed when the test ends, so no test sees
     * another's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StartedApp app;
    private String uid;
    private MainActivity home;
    private GridScreen grid;

    @Before
    public void startApp() throws Exception {
        app = StartedApp.start(folder.newFolder("server"));
        // The third argument is a time 30 days from now: 30L * 24 * 3600 * 1000 = 2,592,000,000
        // ms, more than an int holds, so the leading long literal keeps the product from
        // overflowing.
        uid = StandInServer.addAccount(USER, PASSWORD, System.currentTimeMillis() + 30L * 24 * 3600 * 1000, 1L << 32);
        // Lays out the laptop's Pictures, Music, Movies and Docs folders, whose names and twelve
        // pictures the tests below count on.
        GridScreen.addLaptopFiles(uid, LAPTOP);
        // A picture small enough to stay the smallest file.
        StandInServer.addFile(uid, LAPTOP + "/Pictures/p01.jpg", StartedApp.picture("png", 8, 8, 0x3a7bd5));
        // Marks the picture starred on the server and records the change as an Update journal
        // entry; the favourite icon check in cellsShowThumbnailsIconsAndStatus depends on it.
        Map<String, Object> picture = StandInServer.store().file(uid, LAPTOP + "/Pictures/p01.jpg");
        picture.put("starred", Boolean.TRUE);
        StandInServer.store().appendJournal(uid, "Update", "image", LAPTOP + "/Pictures/p01.jpg", null, picture);
        // Returns only once the initial sync is done and the Home grid is showing.
        home = app.signInToHome(USER, PASSWORD);
        grid = GridScreen.of(app, home).settle();
    }

    @After
    public void stopServer() {
        StartedApp.stop();
    }

    /**
     * Assertions compare against the app's own string resources, so they hold whatever text the
     * resources give.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * getLocationOnScreen fills x at index 0 and y at index 1; only the vertical position is
     * wanted.
     */
    private static int screenTop(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    /** The first group header, or the sticky copy shown while it is scrolled off, is not covered by the bar. */
    private void assertFirstHeaderBelow(int barId) {
        View bar = home.findViewById(barId);
        View sticky = home.findViewById(R.id.sticky_header_layout);
        // While the first header is scrolled off, the sticky copy is what the user sees, so that
        // is the view checked.
        View header = sticky.getVisibility() == View.VISIBLE ? sticky : grid.header(grid.groupTitles().get(0));
        // With the bar at y 100 and 56 high, the header must start at 156 or lower.
        assertTrue(screenTop(header) >= screenTop(bar) + bar.getHeight());
    }

    private void openFolder(final String path) {
        // media(path) stays null until sync has cached the folder, and openFolder needs the cached
        // item, so wait first.
        grid.waitFor("the cached folder " + path, () -> media(path) != null);
        home.openFolder(media(path));
        grid.settle();
    }

    @Test
    public void homeGroupsByFileTypeCapsShowAllAndOpensTheType() {
        assertEquals(Arrays.asList("Photos", "Videos", "Music", "Documents"), grid.groupTitles());
        ExpandableGroup photos = grid.group("Photos");
        assertTrue(photos.isShowAll());
        // All twelve pictures are in the group, but Home shows at most three rows of three, so the
        // adapter reports nine items while the header offers Show all with the full count.
        assertEquals(12, photos.getCount());
        // Three rows of three columns.
        assertEquals(9, grid.provider().getItemCount(grid.groupPosition("Photos")));
        View header = grid.header("Photos");
        assertEquals(text(R.string.COLLECTIONS_SHOW_ALL) + " (12)",
                ((TextView) header.findViewById(R.id.text_category_count)).getText().toString());

        // Tapping the header opens a grid of that file type alone, holding every picture in one
        // group.
        header.performClick();
        grid.settle();

        assertEquals(GridType.SINGLE_FILETYPE_VIEW, grid.fragment().getGridType());
        assertEquals(FileType.FILTER_OPTION_IMAGES, grid.fragment().getFileOption());
        assertEquals(12, grid.provider().getTotalCount());
        assertEquals(12, grid.provider().getItemCount(0));
    }

    @Test
    public void sourcesOpenFolders() {
        // Opening the devices root before the laptop folder is cached would show no Laptop source.
        grid.waitFor("the cached folder", () -> media(LAPTOP) != null);
        home.openFolder(MainActivity.DEVICES_ROOT_MEDIA);
        grid.settle();
        assertEquals(Arrays.asList(text(R.string.GRIDVIEW_SOURCES_TITLE)), grid.groupTitles());

        grid.tap("Laptop");
        grid.settle();
        assertEquals(LAPTOP, grid.fragment().getContentMedia().path);
        assertEquals(Arrays.asList("Pictures", "Music", "Movies", "Docs"), grid.cellNames());

        grid.tap("Pictures");
        grid.settle();
        assertEquals(LAPTOP + "/Pictures", grid.fragment().getContentMedia().path);
        assertTrue(grid.cellNames().containsAll(Arrays.asList("p12.jpg", "p01.jpg")));

        // Each back press returns one level: Pictures to the laptop folder, then the laptop folder
        // to Home.
        home.onBackPressed();
        grid.settle();
        assertEquals(LAPTOP, grid.fragment().getContentMedia().path);
        home.onBackPressed();
        grid.settle();
        assertTrue(grid.fragment().isHome());
    }

    @Test
    public void tappingAFileOpensTheViewerOnIt() {
        openFolder(LAPTOP + "/Pictures");

        grid.tap("p03.jpg");

        // The viewer opens as its own activity, and the tapped file becomes the provider's active
        // item.
        app.host.waitForActivity(FullScreenActivity.class);
        assertEquals("p03.jpg", grid.provider().getActiveMedia().name);
    }

    @Test
    public void sortOptionsAreKeptPerGridAndRegroup() throws Exception {
        openFolder(LAPTOP + "/Pictures");
        // Chooses ascending order by file size and confirms; the grid then regroups by size.
        SortOptionsDialogFragment.show(home);
        app.host.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sortAscendingButton).performClick();
        ((RadioGroup) dialog.findViewById(R.id.sortByRadioGroup)).check(R.id.sortByFileSizeOption);
        dialog.findViewById(R.id.sortDoneButton).performClick();
        grid.settle();

        assertTrue(grid.provider() instanceof FileSizeGroupProvider);
        assertEquals(Arrays.asList(text(R.string.GRID_GROUP_SIZE_SMALL)), grid.groupTitles());
        // Every picture lands in the small-size group, and p01.jpg, the 8 by 8 PNG, sorts first by
        // ascending size.
        assertEquals("p01.jpg", grid.cellNames().get(0));
        // The chosen order is kept in the grid fragment's arguments and shown as text in the grid
        // menu.
        assertEquals(CollectionFilter.FILE_SIZE_ASC, SortOptionsDialogFragment.getSortOption(grid.fragment().getArguments()));
        assertEquals(text(R.string.SORTING_SORT_FILE_SIZE_ASCENDING),
                ((TextView) home.findViewById(R.id.gridMenuSortOptionsText)).getText().toString());

        // Another folder opens a new grid with its own arguments, so it is back on name-descending
        // order and name grouping.
        openFolder(LAPTOP + "/Music");
        assertEquals(CollectionFilter.FILE_NAME_DESC, SortOptionsDialogFragment.getSortOption(grid.fragment().getArguments()));
        assertTrue(grid.provider() instanceof FileNameGroupProvider);

        // A screen that is not a grid has no grid arguments: the dialog opens on the default order.
        home.fragmentNavigator.navigateTo(ContactsFragment.class.getName(), home);
        app.host.settle();
        SortOptionsDialogFragment.show(home);
        app.host.settle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sortOptionsTitle)).getText().toString()
                .endsWith(text(R.string.SORTING_SORT_ALPHABETICAL_SORTING_DESCENDING)));
    }

    @Test
    public void selectionModeTapsToggleAndLongPressSelectsOne() {
        openFolder(LAPTOP + "/Pictures");
        // A long press enters selection mode with only that file selected and opens the actions
        // menu, which must not cover the first header.
        grid.longPress("p08.jpg");
        assertTrue(MainActivity.isActionsMenuOpen());
        grid.settle();
        assertFirstHeaderBelow(R.id.actionsMenuLayoutMain);
        assertTrue(grid.provider().isSelected(media(LAPTOP + "/Pictures/p08.jpg")));

        // In selection mode a tap toggles: p05.jpg joins the selection and the second tap on
        // p08.jpg removes it.
        grid.tap("p05.jpg");
        grid.tap("p08.jpg");

        assertTrue(grid.provider().isSelected(media(LAPTOP + "/Pictures/p05.jpg")));
        assertFalse(grid.provider().isSelected(media(LAPTOP + "/Pictures/p08.jpg")));
        // Each cell's checkbox view follows the provider's selection state.
        assertTrue(grid.cell("p05.jpg").findViewById(R.id.gridColumnImageSelectedCheckbox).isSelected());
        assertFalse(grid.cell("p08.jpg").findViewById(R.id.gridColumnImageSelectedCheckbox).isSelected());
    }

    @Test
    public void groupHeadersExpandCollapseAndCollapseAll() {
        String folders = text(R.string.SORTING_LABEL_FOLDERS_TITLE);
        openFolder(LAPTOP);
        // The laptop folder holds only folders, so there is a single group.
        assertEquals(Arrays.asList(folders), grid.groupTitles());

        // A header click toggles the group; the check covers both the group's own state and the
        // list view's.
        grid.header(folders).performClick();
        grid.settle();
        assertFalse(grid.group(folders).isExpanded());
        assertFalse(grid.gridView().isGroupExpanded(grid.groupPosition(folders)));
        grid.header(folders).performClick();
        grid.settle();
        assertTrue(grid.gridView().isGroupExpanded(grid.groupPosition(folders)));

        // A long click opens a dialog whose Collapse all entry is found by its text.
        grid.header(folders).performLongClick();
        app.host.settle();
        GridScreen.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.ACTION_COLLAPSE_ALL_TITLE)).performClick();
        grid.settle();
        assertFalse(grid.gridView().isGroupExpanded(grid.groupPosition(folders)));
    }

    @Test
    public void cellsShowThumbnailsIconsAndStatus() throws Exception {
        openFolder(LAPTOP + "/Pictures");

        // Thumbnails load in the background, so poll until the cell's image is a decoded bitmap.
        grid.waitFor("the thumbnail", () -> ((ImageView) grid.cell("p01.jpg").findViewById(R.id.gridColumnImage)).getDrawable()
                instanceof BitmapDrawable);
        // Status icons fill slots from the first: starred p01.jpg has the favourite mark in slot
        // 1, the cloud mark in slot 2 and slot 3 empty (0), while unstarred p02.jpg has the cloud
        // mark in slot 1.
        grid.waitFor("the star", () -> GridScreen.statusIcon(grid.cell("p01.jpg"), R.id.grid_status_icon_1)
                == R.drawable.filestatus_grid_favorite);
        View starred = grid.cell("p01.jpg");
        assertEquals(R.drawable.filestatus_grid_cloud, GridScreen.statusIcon(starred, R.id.grid_status_icon_2));
        assertEquals(0, GridScreen.statusIcon(starred, R.id.grid_status_icon_3));
        assertEquals(R.drawable.filestatus_grid_cloud, GridScreen.statusIcon(grid.cell("p02.jpg"), R.id.grid_status_icon_1));
        assertEquals(View.GONE, starred.findViewById(R.id.gridColumnFade).getVisibility());

        openFolder(LAPTOP);
        // Folder and document cells show their name, and a document cell shows an icon image.
        assertEquals(View.VISIBLE, grid.cell("Docs").findViewById(R.id.gridColumnFileName).getVisibility());
        openFolder(LAPTOP + "/Docs");
        View document = grid.cell("notes.txt");
        assertNotNull(((ImageView) document.findViewById(R.id.gridColumnImage)).getDrawable());
        assertEquals(View.VISIBLE, document.findViewById(R.id.gridColumnFileName).getVisibility());
    }

    @Test
    public void cacheChangeRefreshesTheShownRows() throws Exception {
        openFolder(LAPTOP + "/Pictures");
        // A new file is added on the server and the journal asked to update; the open grid must
        // show it without being reopened.
        StandInServer.addFile(uid, LAPTOP + "/Pictures/p13.jpg", new byte[10]);
        ((SyncApplication) home.getApplication()).getJournal().requestUpdate();

        grid.waitFor("the new file", () -> grid.cellNames().contains("p13.jpg"));
    }

    @Test
    public void searchShowsResultsOnTheBackStackAndCloses() {
        home.findViewById(R.id.searchButtonMain).performClick();
        grid.settle();
        assertFirstHeaderBelow(R.id.view_search_bar);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.view_search_bar);
        EditText field = (EditText) bar.getChildAt(0);
        // Enters "p1" and fires the keyboard's search action, as pressing Search would.
        field.setText("p1");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        grid.settle();

        assertEquals(GridType.SEARCH_RESULTS, grid.fragment().getGridType());
        // Only names containing "p1" match, so p10 to p12 but not p01.jpg, in descending name
        // order.
        assertEquals(Arrays.asList("p12.jpg", "p11.jpg", "p10.jpg"), grid.cellNames());
        // The results screen is pushed on the back stack, giving one entry.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());

        // The bar's second child closes the search and returns to Home.
        bar.getChildAt(1).performClick();
        grid.settle();
        assertTrue(grid.fragment().isHome());
    }

    @Test
    public void seekBarScrollsTheGridAndTheHeaderSticks() throws Exception {
        // Adds p13.jpg to p30.jpg, 18 files, so Pictures holds 30 with the twelve from setup.
        for (int i = 13; i <= 30; i++) {
            StandInServer.addFile(uid, LAPTOP + "/Pictures/p" + i + ".jpg", new byte[10]);
        }
        ((SyncApplication) home.getApplication()).getJournal().requestUpdate();
        // Waits until the last new file is cached, so the folder opens with all 30.
        grid.waitFor("the new files", () -> media(LAPTOP + "/Pictures/p30.jpg") != null);
        openFolder(LAPTOP + "/Pictures");
        View seekLayout = home.findViewById(R.id.seekbar_layout);
        GridSeekBar seekBar = (GridSeekBar) home.findViewById(R.id.grid_seekbar);
        assertEquals(View.VISIBLE, seekLayout.getVisibility());
        // The seek bar must end at or above the top of the cloud status view.
        assertTrue(screenTop(seekBar) + seekBar.getHeight() <= screenTop(home.findViewById(R.id.status_cloud_view_grid)));

        // Calls the listener as a user drag to the maximum would (fromUser true), which must
        // scroll the grid to its end.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, seekBar.getMax(), true);
        grid.settle();

        // The last item is in view, and with its header scrolled off, the sticky header shows the
        // Files group with its count of 30.
        assertEquals(grid.gridView().getCount() - 1, grid.gridView().getLastVisiblePosition());
        View sticky = home.findViewById(R.id.sticky_header_layout);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        assertEquals(text(R.string.GRIDVIEW_FILES_TITLE) + " (30)",
                ((TextView) sticky.findViewById(R.id.sticky_header_name)).getText().toString());
    }
}
