/*
 * Wraps the signed-in main activity for tests: it reads the grouped grid fragment's provider and
 * view, and sends clicks and touches to its cells. Reads and actions go through waitFor. Each
 * round of waitFor settles the app's host, moves the main looper's clock on by 100 ms and sleeps
 * briefly, so background cache and network work can finish before the check. settle uses it to
 * wait until every group has loaded. Cells are found by the name in their first child's content
 * description, and only once no visible cell still shows the loading placeholder, so a cell found
 * by name belongs to bound media.
 */
package com.telteno.mobile.sync.groupedgrid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartedApp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Test helper: reads and drives the grid shown by the main screen.
 */
public final class GridScreen {

    private final StartedApp app;
    private final MainActivity activity;

    private GridScreen(StartedApp app, MainActivity activity) {
        this.app = app;
        this.activity = activity;
    }

    public static GridScreen of(StartedApp app, MainActivity activity) {
        return new GridScreen(app, activity);
    }

    /**
     * The cast fails with a ClassCastException when the main fragment is of another kind.
     */
    public GroupedGridFragment fragment() {
        return (GroupedGridFragment) activity.getMainFragment();
    }

    public GroupProvider provider() {
        return fragment().groupProvider;
    }

    public GroupedGridView gridView() {
        return fragment().gridView;
    }

    /**
     * Runs the main looper, moving its clock on, until the condition holds; the cache and
     * network threads run meanwhile.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 s of wall time (20,000,000,000 ns), not looper time, which moves on
        // by 100 ms each round.
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            app.host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is tested before the deadline, so one that first holds on the last
            // round still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The short real sleep gives the cache and network threads time to run between
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until every group of the shown grid has loaded, then lets the debounced notices run.
     */
    public GridScreen settle() {
        waitFor("the grid to load", () -> {
            GroupedGridFragment fragment = fragment();
            // A missing fragment or provider, a provider whose started flag is set, and one with
            // no groups all count as not loaded, so a grid with no groups keeps waiting until the
            // timeout.
            if (fragment == null || fragment.groupProvider == null || fragment.groupProvider.started
                    || fragment.groupProvider.getGroupCount() == 0) {
                return false;
            }
            for (int i = 0; i < fragment.groupProvider.getGroupCount(); i++) {
                if (!fragment.groupProvider.getGroup(i).isLoaded()) {
                    return false;
                }
            }
            return true;
        });
        // Another 300 ms of looper time runs notices posted with a delay after loading, then the
        // host settles whatever they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        app.host.settle();
        return this;
    }

    /**
     * The titles of the groups with items, in order.
     */
    public List<String> groupTitles() {
        // Empty groups are left out, so tests compare only groups that hold items.
        List<String> titles = new ArrayList<String>();
        GroupProvider provider = fragment().groupProvider;
        for (int i = 0; i < provider.getGroupCount(); i++) {
            if (provider.getGroup(i).getCount() > 0) {
                titles.add(provider.getGroup(i).getTitle());
            }
        }
        return titles;
    }

    /**
     * Returns the first group whose title equals the given one exactly; the error lists the
     * non-empty titles to show what was there.
     */
    public ExpandableGroup group(String title) {
        GroupProvider provider = fragment().groupProvider;
        for (int i = 0; i < provider.getGroupCount(); i++) {
            if (title.equals(provider.getGroup(i).getTitle())) {
                return provider.getGroup(i);
            }
        }
        throw new AssertionError("no group " + title + " in " + groupTitles());
    }

    /**
     * The position counts empty groups too, so it can index the provider's getMedia directly.
     */
    public int groupPosition(String title) {
        GroupProvider provider = fragment().groupProvider;
        for (int i = 0; i < provider.getGroupCount(); i++) {
            if (title.equals(provider.getGroup(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no group " + title);
    }

    /**
     * The names shown by the visible cells, row by row.
     */
    public List<String> cellNames() {
        List<String> names = new ArrayList<String>();
        for (View cell : cells()) {
            names.add(nameOf(cell));
        }
        return names;
    }

    /**
     * The GridCell showing the named item.
     */
    public View cell(String name) {
        // The wait is skipped when the cell is already on screen; otherwise it retries for up to
        // 20 s.
        if (cells().stream().noneMatch(cell -> name.equals(nameOf(cell)))) {
            waitFor("cell " + name, () -> cells().stream().anyMatch(cell -> name.equals(nameOf(cell))));
        }
        // Cells are read again, since rows may have been rebuilt while waiting.
        for (View cell : cells()) {
            if (name.equals(nameOf(cell))) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + name + " in " + cellNames());
    }

    /**
     * The drawable resource a cell's status icon slot shows, or 0 when the slot is empty.
     */
    public static int statusIcon(View cell, int slot) {
        // slot is a view id inside the cell; Robolectric's shadow reports the resource id the
        // drawable was created from, and a hidden view or a missing drawable both give 0.
        ImageView icon = (ImageView) cell.findViewById(slot);
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
                ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    public void tap(String name) {
        cell(name).performClick();
        // Settling after the click lets work the click queued run before the test reads the
        // result.
        app.host.settle();
    }

    public void longPress(String name) {
        cell(name).performLongClick();
        app.host.settle();
    }

    /**
     * The header view of the named group on screen.
     */
    public View header(String title) {
        GroupedGridView grid = gridView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Children without the header text view return null here and are passed over.
            TextView name = (TextView) child.findViewById(R.id.text_category_name);
            // Matching by prefix finds a header whose text goes on after the title; the first such
            // child wins.
            if (name != null && name.getText().toString().startsWith(title)) {
                return child;
            }
        }
        throw new AssertionError("no header " + title);
    }

    /**
     * A second finger comes down on cell b while the first rests on cell a.
     */
    public void twoFingerDown(View a, View b) {
        GroupedGridView grid = gridView();
        int[] gridLocation = new int[2];
        grid.getLocationOnScreen(gridLocation);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        View[] cells = {a, b};
        for (int i = 0; i < 2; i++) {
            int[] location = new int[2];
            cells[i].getLocationOnScreen(location);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Coordinates are the cell centre relative to the grid, since dispatchTouchEvent takes
            // the receiving view's local coordinates: a cell at screen x 200, 160 wide, in a grid
            // at x 0 gives x 280.
            coords[i].x = location[0] - gridLocation[0] + cells[i].getWidth() / 2f;
            coords[i].y = location[1] - gridLocation[1] + cells[i].getHeight() / 2f;
        }
        long now = android.os.SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN with pointer index 1 shifted into the action marks pointer 1, on
        // cell b, as the one coming down while pointer 0 on cell a is already down; both times are
        // now.
        MotionEvent event = MotionEvent.obtain(now, now,
                MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        grid.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched and must not be used after this.
        event.recycle();
        app.host.settle();
    }

    /**
     * The name a cell shows, read from its content description ("name, role").
     */
    /** Twelve pictures, a movie, a song and a note in the given device folder at the stand-in server. */
    public static void addLaptopFiles(String uid, String laptop) throws java.io.IOException {
        // Picture sizes grow by 100 bytes per number, from 100 bytes for p01 to 1200 bytes for
        // p12, so size order matches name order.
        for (int i = 1; i <= 12; i++) {
            StandInServer.addFile(uid, laptop + "/Pictures/p" + (i < 10 ? "0" : "") + i + ".jpg", new byte[100 * i]);
        }
        StandInServer.addFile(uid, laptop + "/Movies/clip.mp4", new byte[2000]);
        StandInServer.addFile(uid, laptop + "/Music/song.mp3", new byte[3000]);
        StandInServer.addFile(uid, laptop + "/Docs/notes.txt", new byte[40]);
    }

    /** The first TextView under root that shows the given text, or null. */
    public static View findText(View root, String text) {
        // Checks the root first, then searches depth-first in child order, returning the first
        // match in that order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String nameOf(View cell) {
        // The cell's first child carries the description; a null description yields an empty name.
        CharSequence description = ((ViewGroup) cell).getChildAt(0).getContentDescription();
        String text = description == null ? "" : description.toString();
        // lastIndexOf splits at the final ", ", so a name that itself holds ", " stays whole: "a,
        // b.jpg, x" gives "a, b.jpg"; text with no ", " is the whole name.
        int role = text.lastIndexOf(", ");
        return role < 0 ? text : text.substring(0, role);
    }

    /**
     * The visible cells, once each shows its own media rather than the placeholder shown while
     * the media loads.
     */
    private List<View> cells() {
        // The display name of a media built with empty fields is what a cell shows before its own
        // media binds.
        final String placeholder = ContentMedia.getDisplayName(activity,
                new ContentMedia("/me/files/", "", null, null, null, "", null, "", null, "", "", 0L, 0L));
        // Every call waits, for up to 20 s, until no shown cell carries that placeholder name.
        waitFor("the cells to bind", () -> {
            for (View cell : shownCells()) {
                if (placeholder.equals(nameOf(cell))) {
                    return false;
                }
            }
            return true;
        });
        return shownCells();
    }

    private List<View> shownCells() {
        List<View> cells = new ArrayList<View>();
        GroupedGridView grid = gridView();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Only table rows hold cells; other children, such as group headers, are passed over.
            if (child instanceof TableRow) {
                ViewGroup row = (ViewGroup) child;
                for (int c = 0; c < row.getChildCount(); c++) {
                    View cell = row.getChildAt(c);
                    // Hidden slots and slots with no child are skipped, so the list holds only
                    // cells showing an item, row by row.
                    if (cell.getVisibility() == View.VISIBLE && ((ViewGroup) cell).getChildCount() > 0) {
                        cells.add(cell);
                    }
                }
            }
        }
        return cells;
    }
}
