/*
 * Grid provider with one group, type 0, and no filters. It passes its file types and sort to
 * GroupProvider and overrides nothing else.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.cache.CollectionFilter;

import java.util.List;

/**
 * All files in one group, in name order.
 */
public class FileNameGroupProvider extends GroupProvider {

    public FileNameGroupProvider(List fileTypes, CollectionFilter sort, Context context, SQLiteDatabase database) {
        super(fileTypes, sort, context, database);
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        return groupType == 0;
    }

    @Override
    protected void loadFilters() {
    }
}
