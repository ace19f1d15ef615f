/*
 * Grid provider with one group, type 0, over the folder passed to the constructor and stored as
 * currentMedia. Its window shows sources, has its load disabled and carries the sources title.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.CollectionFilter;

/**
 * Lists the sub-folders of a folder in one group; used for the devices root, whose folders are
 * the sources.
 */
public class FolderGroupProvider extends GroupProvider {

    public FolderGroupProvider(CollectionFilter sort, ContentMedia folder, Context context, SQLiteDatabase database) {
        super(null, sort, context, database);
        // Set after the super call, because the base constructor takes no folder.
        this.currentMedia = folder;
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        return groupType == 0;
    }

    @Override
    protected void loadFilters() {
    }

    @Override
    protected CacheWindow createGroupDataSource(int groupType) {
        CacheWindow window = new CacheWindow(getDatabase());
        window.setShowSources(true);
        window.disableLoad();
        window.setTitle(context.getString(R.string.GRIDVIEW_SOURCES_TITLE));
        return window;
    }
}
