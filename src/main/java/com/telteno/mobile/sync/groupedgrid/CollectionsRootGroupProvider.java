/*
 * Grid provider with a single group, type 0, and no filters. Its window is a CacheWindow with
 * collections enabled (passing true), titled with the collections string.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.CollectionFilter;

/**
 * Every collection, of all devices, in one group.
 */
public class CollectionsRootGroupProvider extends GroupProvider {

    public CollectionsRootGroupProvider(CollectionFilter sort, Context context, SQLiteDatabase database) {
        super(null, sort, context, database);
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        // Any group type other than 0 is disabled, leaving exactly one group.
        return groupType == 0;
    }

    @Override
    protected void loadFilters() {
    }

    @Override
    protected CacheWindow createGroupDataSource(int groupType) {
        CacheWindow window = new CacheWindow(getDatabase());
        window.enableCollections(true);
        window.setTitle(context.getString(R.string.COLLECTIONS));
        return window;
    }
}
