/*
 * Builds one SQL condition on media.<column> for the query that fills its group, with placeholders
 * whose values appendArgs adds in the same order; the group's title comes from a string resource.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;

import com.telteno.mobile.sync.cache.ListItem;

import java.util.List;

/**
 * One group of a sort-based grid: the media whose value in a column lies in [from, to). A null
 * bound is open.
 */
final class RangeFilter extends ListItem {
    private final String column;
    private final Long from;
    private final Long to;
    private final int titleId;

    RangeFilter(String column, Long from, Long to, int titleId) {
        this.column = column;
        this.from = from;
        this.to = to;
        this.titleId = titleId;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(titleId);
    }

    @Override
    public final void appendQuery(StringBuilder query) {
        // With column "date", from 10 and to 20 the text is "(media.date >= ? AND media.date < ?)"
        // and appendArgs adds "10" then "20"; with only to set it is "(media.date < ?)".
        query.append("(");
        if (from != null) {
            query.append("media.").append(column).append(" >= ?");
        }
        if (from != null && to != null) {
            query.append(" AND ");
        }
        if (to != null) {
            query.append("media.").append(column).append(" < ?");
        }
        // With both bounds null the group is unbounded, so an always-true condition keeps the
        // parentheses valid and appendArgs adds nothing.
        if (from == null && to == null) {
            query.append("1 = 1");
        }
        query.append(")");
    }

    @Override
    public final void appendArgs(List<String> args) {
        // Values go in the order the placeholders were written, from before to, so both methods
        // must keep the same order.
        if (from != null) {
            args.add(String.valueOf(from));
        }
        if (to != null) {
            args.add(String.valueOf(to));
        }
    }
}
