package com.telteno.mobile.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.MediaCallback;
import com.telteno.mobile.sync.cache.SyncHelper;
import com.telteno.mobile.sync.cache.WindowListener;

/**
 * Adapter over the ids of one CacheWindow. Media is read through the window; media that arrives
 * later is bound into the view that asked for it.
 */
public abstract class BaseMediaAdapter extends BaseAdapter implements WindowListener {

    protected final LayoutInflater inflater;
    /**
     * Set when the shown cells must be bound again from scratch; cleared by the next window update.
     */
    protected boolean dataChanged = false;
    private final CacheWindow window;
    private final GridListener controller;
    private final SyncHelper selection;
    private boolean loaded = false;

    public BaseMediaAdapter(CacheWindow cacheWindow, Context context, GridListener gridListener, SyncHelper syncHelper) {
        this.window = cacheWindow;
        this.controller = gridListener;
        this.selection = syncHelper;
        this.inflater = LayoutInflater.from(context);
        cacheWindow.setListener(this);
    }

    public final CacheWindow getWindow() {
        return window;
    }

    public final GridListener getController() {
        return controller;
    }

    /**
     * True once the window has applied its first id list.
     */
    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public int getCount() {
        return window.size();
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public final ContentMedia getMedia(int position) {
        return window.loadMediaAt(position);
    }

    /**
     * Media not yet in the cache is bound into the view when it arrives.
     */
    protected final ContentMedia getMedia(int position, View view) {
        if (dataChanged) {
            GridViewHolder holder = (GridViewHolder) view.getTag();
            if (holder != null) {
                holder.mediaId = "";
            }
        }
        return window.getMediaForPage(position, new PageMediaCallback(this, view, position));
    }

    protected abstract void bindMedia(ContentMedia media, View view, int position);

    protected final boolean isSelectionMode() {
        return controller.isSelectionMode();
    }

    protected final boolean isHighlightMode() {
        return controller.isHighlightMode();
    }

    protected final boolean isSelected(ContentMedia media) {
        return selection.isSelected(media);
    }

    protected void onMediaHidden() {
    }

    /**
     * Tells the owner how many items the window holds.
     */
    public final void notifyController() {
        controller.onPositionSelected(getCount());
    }

    @Override
    public void onWindowUpdated() {
        loaded = true;
        dataChanged = false;
        notifyDataSetChanged();
        notifyController();
    }

    private static final class PageMediaCallback implements MediaCallback {
        private final BaseMediaAdapter adapter;
        private final View view;
        private final int position;

        PageMediaCallback(BaseMediaAdapter adapter, View view, int position) {
            this.adapter = adapter;
            this.view = view;
            this.position = position;
        }

        @Override
        public void onMediaLoaded(ContentMedia media) {
            adapter.bindMedia(media, view, position);
        }
    }
}
