/*
 * Supplies GroupProvider with one group per FileType constant: the group type is the constant's
 * index in FileType.values(), and each group's single item is a FileTypeFilter for that type.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.FileType;
import com.telteno.mobile.sync.FileTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: one show-all group per file type, newest first.
 */
public class HomeGroupProvider extends GroupProvider {

    public HomeGroupProvider(Context context, SQLiteDatabase database) {
        super(context, database);
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        // Any type at or past the number of FileType constants is disabled, which keeps the
        // values() lookups in loadItems and createGroup in range.
        return groupType < FileType.values().length;
    }

    /**
     * Nothing to load here: the groups and their filters come from the file types alone.
     */
    @Override
    protected void loadFilters() {
    }

    @Override
    protected List loadItems(int groupType) {
        FileTypeFilter filter = new FileTypeFilter();
        filter.addFileType(FileType.values()[groupType]);
        // The list holds just the one filter, so the group's media are exactly those of this file
        // type.
        List items = new ArrayList();
        items.add(filter);
        return items;
    }

    @Override
    protected ExpandableGroup createGroup(int groupType) {
        return new ExpandableGroup(FileType.values()[groupType], true);
    }
}
