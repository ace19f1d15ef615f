/*
 * Base class that builds the groups shown by a grouped media grid and answers per-group and
 * flat-index queries over them. startLoading runs loadFilters in the background; buildGroups then
 * asks subclasses for each group type in turn through isGroupEnabled, loadItems,
 * createGroupDataSource and createGroup. It may put a folders group first and wraps each group's
 * CacheWindow in a MediaGridAdapter. The primary listener gets the group count after each build,
 * and listeners get load notices through GroupCallback. Flat indices run over visible groups in
 * list order, and one active group tracks the media shown fullscreen.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.CloudModels.CloudSource;
import com.telteno.mobile.sync.FileTypeFilter;
import com.telteno.mobile.sync.FileType;
import com.telteno.mobile.sync.MediaGridAdapter;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.TextFilter;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.CloudStatusRegistry;
import com.telteno.mobile.sync.cache.CollectionFilter;
import com.telteno.mobile.sync.cache.SyncHelper;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.ColorShade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GroupProvider {
    /**
     * Groups in display order; index 0 is the folders group when showFoldersGroup is set.
     */
    private final List groups = new ArrayList();
    GroupListener listener;
    /**
     * When set, load notices go to it at once instead of to the debounced primary listener.
     */
    GroupListener secondaryListener;
    protected ContentMedia currentMedia;
    /**
     * Bound to the looper of the thread that constructs the provider; GroupCallback's delayed
     * notices run on that thread.
     */
    final Handler handler = new Handler();
    private final SQLiteDatabase database;
    /**
     * Once true it stays true: only setMedia, setMediaFromSource and setFilterText set it, and
     * nothing clears it.
     */
    private boolean showFoldersGroup = false;
    private final SyncHelper selection;
    protected final Context context;
    /**
     * File types the groups are narrowed to; null adds no type filter.
     */
    private List sourceItems = null;
    private ExpandableGroup activeGroup;
    private CollectionFilter sortOrder = CollectionFilter.DATE_CREATED_DESC;
    /**
     * True only while an InitFiltersTask is between startLoading and its onPostExecute.
     */
    boolean started = false;
    private String filterText;

    /**
     * sort replaces the default newest-created-first order.
     */
    public GroupProvider(List items, CollectionFilter sort, Context ctx, SQLiteDatabase db) {
        this.sourceItems = items;
        this.context = ctx;
        this.database = db;
        this.selection = SyncApplication.getSyncHelper();
        this.sortOrder = sort;
    }

    /**
     * Without items no file-type filter is built unless filter text is set, and the default sort
     * order stays.
     */
    public GroupProvider(Context ctx, SQLiteDatabase db) {
        this.context = ctx;
        this.database = db;
        this.selection = SyncApplication.getSyncHelper();
    }

    protected final SQLiteDatabase getDatabase() {
        return this.database;
    }

    /**
     * Only plain files, the root and the "/locallist/shared" path get the folders group. Other
     * collections leave the flag as it was.
     */
    public final void setMedia(ContentMedia media) {
        this.currentMedia = media;
        if (!this.currentMedia.isCollection() || this.currentMedia.isRoot() || this.currentMedia.path.equals("/locallist/shared")) {
            this.showFoldersGroup = true;
        }
    }

    /**
     * The media is the source's root folder, looked up by its id; the folders group is shown.
     */
    public final void setMediaFromSource(CloudSource source) {
        this.currentMedia = CloudStatusRegistry.findMedia(source.getRootId(), this.database);
        this.showFoldersGroup = true;
    }

    public final ContentMedia getCurrentMedia() {
        return this.currentMedia;
    }

    /**
     * Takes effect at the next buildGroups; because the flag is also set, the folders group,
     * carrying the text filter, is put in front.
     */
    public final void setFilterText(String text) {
        this.filterText = text;
        this.showFoldersGroup = true;
    }

    public final void setListener(GroupListener listener) {
        this.listener = listener;
    }

    public final void setSecondaryListener(GroupListener listener) {
        this.secondaryListener = listener;
        Iterator it = this.groups.iterator();

        while (it.hasNext()) {
            ExpandableGroup group = (ExpandableGroup) it.next();
            group.notifyListener();
        }

    }

    public final void startLoading() {
        // A second call while a load is in flight is only logged, so the groups are built once per
        // load.
        if (!this.started) {
            this.started = true;
            (new InitFiltersTask(this)).execute(new Void[0]);
        } else {
            AppLog.warn("GroupProvider", "Attempted to start loading groups when already started.");
        }

    }

    protected final CollectionFilter getSortOrder() {
        return this.sortOrder;
    }

    protected abstract boolean isGroupEnabled(int groupType);

    protected abstract void loadFilters();

    /**
     * Rebuilds every group from scratch, then pushes the new count to the listeners.
     */
    void buildGroups() {
        long ts = System.currentTimeMillis();
        // A rebuild starts over, so the groups of an earlier build are dropped.
        this.groups.clear();
        this.activeGroup = null;
        if (this.showFoldersGroup) {
            // Folders group, placed in front of all other groups
            CacheWindow window = new CacheWindow(((SyncApplication) SyncApplication.getInstance()).getDatabase());
            window.setShowSources(true);
            window.disableLoad();
            window.setTitle(this.context.getResources().getString(R.string.SORTING_LABEL_FOLDERS_TITLE));
            // Group type -1 marks the folders group: addGroup puts it at index 0 and skips the
            // initial-position lookup.
            this.addGroup(-1, new ExpandableGroup(), window, buildFilterList());
        }

        // Types are probed from 0 upward and the loop stops at the first disabled type, so later
        // types are never built even if enabled; with type 0 disabled only the folders group, if
        // any, remains.
        boolean enabled = this.isGroupEnabled(0);

        for (int groupIndex = 0; enabled; ++groupIndex) {
            List sources = new ArrayList();
            List items = this.loadItems(groupIndex);
            if (items != null) {
                sources.addAll(items);
            }

            // buildSourceList creates new filter objects on each call, so every group gets its
            // own.
            List list = this.buildSourceList();
            if (list != null) {
                sources.addAll(list);
            }

            CacheWindow dataSource = this.createGroupDataSource(groupIndex);
            ExpandableGroup group = this.createGroup(groupIndex);
            this.addGroup(groupIndex, group, dataSource, sources);
            enabled = this.isGroupEnabled(groupIndex + 1);
        }

        AppLog.debug("GroupProvider", "initGroups took " + (System.currentTimeMillis() - ts));
        // Requires setListener to have been called before any build; the secondary listener is
        // optional.
        this.listener.setGroupCount(this.getGroupCount());
        if (this.secondaryListener != null) {
            this.secondaryListener.setGroupCount(this.getGroupCount());
        }

    }

    /**
     * Binds the data source to the current media, fills it with the items and sort order, and
     * inserts the group with a new MediaGridAdapter.
     */
    private void addGroup(int groupType, ExpandableGroup group, CacheWindow source, List items) {
        ArrayList list = new ArrayList();
        // A collection becomes the parent media and any other media the parent folder; with no
        // current media the source stays unbound.
        if (this.currentMedia != null) {
            if (this.currentMedia.isCollection()) {
                source.setParentMedia(this.currentMedia);
            } else {
                source.setParentFolder(this.currentMedia);
            }
        }

        if (items != null) {
            list.addAll(items);
        }

        source.addItems(list);
        source.setFilter(this.sortOrder);
        group.setTitle(source.getTitle(this.context));
        if (!this.started && this.groups.contains(group)) {
            return;
        }

        // The folders group, when present, shifts all other groups by one
        int index = groupType + (this.showFoldersGroup ? 1 : 0);
        // Example with the folders group shown: type 0 goes to index 1 and type 2 to index 3;
        // list.add needs an index no larger than the size, so types must arrive in ascending
        // order, as buildGroups adds them.
        this.groups.add(index, group);
        MediaGridAdapter adapter = new MediaGridAdapter(source, this.context, new GroupCallback(this, group), this.selection);
        if (this.shouldShowFilters() || this.filterText != null) {
            adapter.enableAlwaysUpdateText();
        }

        group.setAdapter(adapter);
        if (groupType != -1) {
            int position = this.getInitialPosition(groupType);
            // Integer.MIN_VALUE from getInitialPosition means the group gets no initial position.
            if (position > Integer.MIN_VALUE) {
                group.setInitialPosition(position);
            }
        }

    }

    /**
     * Hook; the default adds no items of its own, so a group holds only the source filters.
     */
    protected List loadItems(int groupType) {
        return null;
    }

    protected ExpandableGroup createGroup(int groupType) {
        return new ExpandableGroup();
    }

    protected int getInitialPosition(int groupType) {
        return Integer.MIN_VALUE;
    }

    /**
     * Returns null when neither source items nor filter text are set; otherwise a FileTypeFilter,
     * empty when there are no source items, followed by the text filter when present.
     */
    protected final List buildSourceList() {
        List list = null;
        if (this.sourceItems != null || this.filterText != null) {
            list = new ArrayList();
            FileTypeFilter filter = new FileTypeFilter();
            // A text filter alone comes without source items.
            if (this.sourceItems != null) {
                Iterator it = this.sourceItems.iterator();

                while (it.hasNext()) {
                    FileType type = (FileType) it.next();
                    // Null entries in the source items are skipped.
                    if (type != null) {
                        filter.addFileType(type);
                    }
                }
            }

            list.add(filter);
            list.addAll(this.buildFilterList());
        }

        return list;
    }

    /**
     * Holds at most one TextFilter, and is empty when no filter text is set.
     */
    private List buildFilterList() {
        ArrayList list = new ArrayList();
        if (this.filterText != null) {
            TextFilter filter = new TextFilter();
            filter.setText(this.filterText);
            list.add(filter);
        }

        return list;
    }

    protected CacheWindow createGroupDataSource(int groupType) {
        return new CacheWindow(this.database);
    }

    public final Object getItem(int groupIndex, int childIndex) {
        return ((ExpandableGroup) this.groups.get(groupIndex)).getAdapter().getItem(childIndex);
    }

    public final ContentMedia getMedia(int groupIndex, int childIndex) {
        return ((ExpandableGroup) this.groups.get(groupIndex)).getAdapter().getMedia(childIndex);
    }

    public final int getGroupCount() {
        return this.groups.size();
    }

    public final ExpandableGroup getGroup(int groupIndex) {
        return groupIndex < 0 || groupIndex >= this.groups.size() ? null : (ExpandableGroup) this.groups.get(groupIndex);
    }

    /**
     * Show-all groups are capped at STREAMS_ROW_COUNT rows of the current column count; with 4
     * rows and 3 columns a group of 20 items reports 12, and one of 5 reports 5.
     */
    public final int getItemCount(int groupIndex) {
        int count;
        if (((ExpandableGroup) this.groups.get(groupIndex)).isShowAll()) {
            int columns = ColorShade.getColumnCount();
            count = this.context.getResources().getInteger(R.integer.STREAMS_ROW_COUNT) * columns;
            count = Math.min(((ExpandableGroup) this.groups.get(groupIndex)).getCount(), count);
        } else {
            count = ((ExpandableGroup) this.groups.get(groupIndex)).getCount();
        }

        return count;
    }

    /**
     * Does nothing while a load started by startLoading is still in flight.
     */
    public final void onMediaChanged(long[] mediaIds) {
        if (!this.started) {
            // Subclasses may ask for a full rebuild; with the default, groups only receive the
            // changed ids.
            if (this.shouldRebuild(mediaIds)) {
                this.buildGroups();
            }

            Iterator it = this.groups.iterator();

            while (it.hasNext()) {
                ExpandableGroup group = (ExpandableGroup) it.next();
                group.onMediaChanged(mediaIds);
            }

            if (this.hasSecondaryListener() && this.activeGroup != null) {
                this.activeGroup.setRefresh(true);
            }

        }
    }

    protected boolean shouldRebuild(long[] mediaIds) {
        return false;
    }

    public final View getItemView(int groupIndex, int positionInGroup, View convertView) {
        MediaGridAdapter adapter = ((ExpandableGroup) this.groups.get(groupIndex)).getAdapter();
        return adapter.getView(positionInGroup, convertView, null);
    }

    public final void setThumbnailFetchEnabled(boolean enabled) {
        Iterator it = this.groups.iterator();

        while (it.hasNext()) {
            ExpandableGroup group = (ExpandableGroup) it.next();
            group.getAdapter().setLoadThumbnails(enabled);
        }

    }

    public final void clearThumbnails() {
        Iterator it = this.groups.iterator();

        while (it.hasNext()) {
            ExpandableGroup group = (ExpandableGroup) it.next();
            group.getAdapter().markChanged();
        }

    }

    public final void setSelected(ContentMedia media, boolean selected) {
        this.selection.setSelected(media, selected);
    }

    /**
     * Counts hidden groups too, unlike getVisibleCount and the flat-index methods.
     */
    public final int getTotalCount() {
        int count = 0;

        ExpandableGroup group;
        for (Iterator it = this.groups.iterator(); it.hasNext(); count += group.getCount()) {
            group = (ExpandableGroup) it.next();
        }

        return count;
    }

    public final int getVisibleCount() {
        int count = 0;

        ExpandableGroup group;
        for (Iterator it = this.groups.iterator(); it.hasNext(); ) {
            group = (ExpandableGroup) it.next();
            if (group.isVisible()) {
                count += group.getCount();
            }
        }

        return count;
    }

    public final void clearGroupCache() {
        Iterator it = this.groups.iterator();

        while (it.hasNext()) {
            ExpandableGroup group = (ExpandableGroup) it.next();
            group.clearCache();
        }

    }

    /**
     * Walks the visible groups, adding each group's count until flatIndex falls inside one; with
     * visible counts 5 and 4, index 7 gives item 2 of the second group. Returns null when the
     * index is past the last visible item.
     */
    public final ContentMedia getMediaAt(int flatIndex) {
        int count = 0;
        Iterator it = this.groups.iterator();

        ExpandableGroup group;
        do {
            if (!it.hasNext()) {
                return null;
            }

            group = (ExpandableGroup) it.next();
            if (group.isVisible()) {
                int groupCount = group.getCount();
                if (count + groupCount > flatIndex) {
                    group.ensureLoaded();
                    ContentMedia media = group.getMedia(flatIndex - count);
                    if (media.isPlaceholder()) {
                        group.setRefresh(false);
                    }

                    return media;
                }

                count += groupCount;
            }
        } while (true);
    }

    /**
     * activeGroup is only set by setActiveFullscreenFile; until that succeeds there is none.
     */
    public final ContentMedia getActiveMedia() {
        return this.activeGroup == null ? null : this.activeGroup.getActiveMedia();
    }

    /**
     * Returns the flat index of the active media: the counts of the visible groups before the
     * active group plus its active index. With a first visible group of 5 and active index 2 it
     * returns 7. Returns -1 when the active group is hidden, has no active media or has active
     * index -1.
     */
    public final int getActiveGroupPosition() {
        boolean found = false;
        int count = 0;
        Iterator it = this.groups.iterator();

        while (it.hasNext()) {
            ExpandableGroup group = (ExpandableGroup) it.next();
            if (group.isVisible()) {
                if (!found) {
                    if (group == this.activeGroup && group.getActiveMedia() != null) {
                        int pos = group.getActiveIndex();
                        if (pos != -1) {
                            found = true;
                            count += pos;
                            if (group.isFullscreenActive()) {
                                group.setRefresh(false);
                            }
                        }
                    } else {
                        count += group.getCount();
                    }
                }
            }
        }

        if (!found) {
            count = -1;
        }

        return count;
    }

    /**
     * The first visible group that contains the item becomes active, and every other visible group
     * has its active media cleared. Hidden groups keep theirs. When no group matches, or the item
     * is null or a placeholder, activeGroup keeps its earlier value.
     */
    public final void setActiveFullscreenFile(ContentMedia item) {
        if (item != null && !item.isPlaceholder()) {
            boolean found = false;
            Iterator it = this.groups.iterator();

            while (true) {
                while (it.hasNext()) {
                    ExpandableGroup group = (ExpandableGroup) it.next();
                    if (group.isVisible()) {
                        if (!found) {
                            if (group.findPosition(item) != -1) {
                                found = true;
                                group.setActiveMedia(item);
                                this.activeGroup = group;
                            } else {
                                group.setActiveMedia(null);
                            }
                        } else {
                            group.setActiveMedia(null);
                        }
                    }
                }

                if (!found) {
                    AppLog.debug("GroupProvider", "setActiveFullscreenFile failed");
                }

                return;
            }
        } else {
            AppLog.debug("GroupProvider", "setActiveFullscreenFile failed (null)");
        }
    }

    public final void clearSelection() {
        this.selection.clearSelection();
    }

    public final boolean isSelected(ContentMedia item) {
        return this.selection.isSelected(item);
    }

    final boolean hasSecondaryListener() {
        return this.secondaryListener != null;
    }

    /**
     * Hook; when true, every group's adapter is set to always update its item text.
     */
    public boolean shouldShowFilters() {
        return false;
    }
}
