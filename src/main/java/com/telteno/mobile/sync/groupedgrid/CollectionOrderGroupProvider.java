package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.cache.CacheWindow;
import com.telteno.mobile.sync.cache.CollectionFilter;

/**
 * A collection's items in the collection's own order, in one group.
 */
public class CollectionOrderGroupProvider extends GroupProvider {

    public CollectionOrderGroupProvider(CollectionFilter sort, Context context, SQLiteDatabase database) {
        super(null, sort, context, database);
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        return groupType == 0;
    }

    @Override
    protected void loadFilters() {
    }

    /**
     * The group is titled with the collection's name.
     */
    @Override
    protected CacheWindow createGroupDataSource(int groupType) {
        CacheWindow window = new CacheWindow(getDatabase());
        if (currentMedia != null) {
            window.setTitle(currentMedia.name);
        }
        return window;
    }
}
