/*
 * Splits files into four size groups on the "size" column. loadFilters builds the RangeFilters,
 * isGroupEnabled admits only indexes in that list, and loadItems gives group i the i-th range as
 * its single item.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.cache.CollectionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups files by size: over 100 MB, 10 to 100 MB, 1 to 10 MB and under 1 MB. Largest first when
 * the sort is descending.
 */
public class FileSizeGroupProvider extends GroupProvider {

    /**
     * Sizes use binary megabytes: 1,048,576 bytes.
     */
    private static final long MEGABYTE = 1024L * 1024L;
    private final List<RangeFilter> ranges = new ArrayList<RangeFilter>();

    public FileSizeGroupProvider(List fileTypes, CollectionFilter sort, Context context, SQLiteDatabase database) {
        super(fileTypes, sort, context, database);
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        return groupType < ranges.size();
    }

    @Override
    protected void loadFilters() {
        List<RangeFilter> list = new ArrayList<RangeFilter>();
        // Neighbouring ranges share a bound: 10 * MEGABYTE = 10,485,760 ends the medium range and
        // starts the large one, and null leaves an end open.
        list.add(new RangeFilter("size", 100 * MEGABYTE, null, R.string.GRID_GROUP_SIZE_HUGE));
        list.add(new RangeFilter("size", 10 * MEGABYTE, 100 * MEGABYTE, R.string.GRID_GROUP_SIZE_LARGE));
        list.add(new RangeFilter("size", MEGABYTE, 10 * MEGABYTE, R.string.GRID_GROUP_SIZE_MEDIUM));
        list.add(new RangeFilter("size", null, MEGABYTE, R.string.GRID_GROUP_SIZE_SMALL));
        // An ascending sort reverses the list, so the smallest files come first.
        if (getSortOrder().isAscending()) {
            Collections.reverse(list);
        }
        ranges.clear();
        ranges.addAll(list);
    }

    @Override
    protected List loadItems(int groupType) {
        List items = new ArrayList();
        items.add(ranges.get(groupType));
        return items;
    }
}
