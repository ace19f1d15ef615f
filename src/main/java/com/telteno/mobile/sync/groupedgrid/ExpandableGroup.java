package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.FileType;
import com.telteno.mobile.sync.MediaGridAdapter;
import com.telteno.mobile.sync.cache.CacheWindow;

/**
 * One group of the grouped grid: a MediaGridAdapter over its own CacheWindow, plus what the grid
 * shows of it. The group starts its window's first load as soon as it gets its adapter.
 */
public class ExpandableGroup {
    private MediaGridAdapter adapter;
    private String title;
    private boolean expanded = true;
    private final FileType fileType;
    private final boolean showAll;
    private int initialPosition = Integer.MIN_VALUE;
    private boolean loadStarted = false;

    public ExpandableGroup() {
        this(null, false);
    }

    /**
     * A show-all group stands for every file of its type: its rows are capped and a tap on its
     * header opens the type's own grid.
     */
    public ExpandableGroup(FileType fileType, boolean showAll) {
        this.fileType = fileType;
        this.showAll = showAll;
    }

    public final void setAdapter(MediaGridAdapter adapter) {
        this.adapter = adapter;
        this.loadStarted = false;
        ensureLoaded();
    }

    public final MediaGridAdapter getAdapter() {
        return adapter;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final boolean isShowAll() {
        return showAll;
    }

    public final FileType getFileType() {
        return fileType;
    }

    /**
     * A group shows once it has loaded items.
     */
    public final boolean isVisible() {
        return isLoaded() && getCount() > 0;
    }

    public final int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public final ContentMedia getMedia(int position) {
        return adapter.getMedia(position);
    }

    public final boolean isLoaded() {
        return adapter != null && adapter.isLoaded();
    }

    /**
     * Starts the window's first load unless it has run or is running.
     */
    public final void ensureLoaded() {
        if (adapter != null && !loadStarted && !adapter.isLoaded()) {
            loadStarted = true;
            getWindow().updateRefresh(true);
        }
    }

    public final void setInitialPosition(int position) {
        this.initialPosition = position;
        if (position > Integer.MIN_VALUE && adapter != null) {
            getWindow().setCurrentIndex(position);
        }
    }

    public final int getInitialPosition() {
        return initialPosition;
    }

    public final void notifyListener() {
        if (adapter != null) {
            adapter.notifyController();
        }
    }

    public final void onMediaChanged(long[] mediaIds) {
        getWindow().setFileIds(mediaIds);
        getWindow().requestRefresh();
    }

    public final void setRefresh(boolean immediate) {
        getWindow().updateRefresh(immediate);
    }

    /**
     * Lets go of the media held for the shown rows; they are read again when next shown.
     */
    public final void clearCache() {
        getWindow().setFileIds(null);
    }

    public final ContentMedia getActiveMedia() {
        return getWindow().getActiveMedia();
    }

    public final void setActiveMedia(ContentMedia media) {
        getWindow().updateActiveMedia(media);
    }

    public final int getActiveIndex() {
        return getWindow().getActivePosition();
    }

    public final int findPosition(ContentMedia media) {
        return getWindow().findPosition(media);
    }

    /**
     * True while the viewer is open on an item of this group.
     */
    public final boolean isFullscreenActive() {
        if (adapter == null || getActiveMedia() == null) {
            return false;
        }
        return adapter.getController() instanceof GroupCallback
                && ((GroupCallback) adapter.getController()).provider.hasSecondaryListener();
    }

    private CacheWindow getWindow() {
        return adapter.getWindow();
    }
}
