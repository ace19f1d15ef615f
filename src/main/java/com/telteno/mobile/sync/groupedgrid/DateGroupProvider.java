/*
 * Builds six date groups over the sort's column. Each group is a RangeFilter that loadFilters
 * makes from bounds counted back from local midnight. isGroupEnabled admits only indexes present
 * in that list. loadItems hands group i its i-th range as the single item, so it reads the list
 * that loadFilters filled.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.cache.CollectionFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Groups files by the age of the sorted date (created or modified): today, yesterday, the last
 * week, month and year, and older. Newest first when the sort is descending.
 */
public class DateGroupProvider extends GroupProvider {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final List<RangeFilter> ranges = new ArrayList<RangeFilter>();

    public DateGroupProvider(List fileTypes, CollectionFilter sort, Context context, SQLiteDatabase database) {
        super(fileTypes, sort, context, database);
    }

    @Override
    protected boolean isGroupEnabled(int groupType) {
        return groupType < ranges.size();
    }

    /**
     * The group bounds are counted back from the start of today, in milliseconds.
     */
    @Override
    protected void loadFilters() {
        // The column comes from the sort, so the groups follow whichever date column the sort
        // uses.
        final String column = getSortOrder().getColumn();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight today; at 15:30 this is 00:00 of the same day, and yesterday is that
        // value minus 86,400,000.
        final long today = calendar.getTimeInMillis();
        final long yesterday = today - DAY;
        final long week = today - 7 * DAY;
        // Month and year are fixed spans of 30 and 365 days, not calendar months or years.
        final long month = today - 30 * DAY;
        final long year = today - 365 * DAY;
        List<RangeFilter> list = new ArrayList<RangeFilter>();
        // Each range takes its two neighbouring bounds, with null on the open end.
        list.add(new RangeFilter(column, today, null, R.string.GRID_GROUP_TODAY));
        list.add(new RangeFilter(column, yesterday, today, R.string.GRID_GROUP_YESTERDAY));
        list.add(new RangeFilter(column, week, yesterday, R.string.GRID_GROUP_LAST_WEEK));
        list.add(new RangeFilter(column, month, week, R.string.GRID_GROUP_LAST_MONTH));
        list.add(new RangeFilter(column, year, month, R.string.GRID_GROUP_LAST_YEAR));
        list.add(new RangeFilter(column, null, year, R.string.GRID_GROUP_OLDER));
        // Reversing for an ascending sort puts the older group first.
        if (getSortOrder().isAscending()) {
            Collections.reverse(list);
        }
        // Replacing the contents keeps the same list object and drops the ranges of an earlier
        // load.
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
