/*
 * Adds a name-contains condition to a list query: appendQuery writes one placeholder and
 * appendArgs supplies its argument, so both must be used for the same query.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.sync.cache.ListItem;

import java.util.List;

/**
 * Restricts a query to items whose name contains the search text.
 */
public final class TextFilter extends ListItem {

    private String text = "";

    public final void setText(String text) {
        // Null becomes empty, which gives the argument %% and matches every name.
        this.text = text == null ? "" : text;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.FILTER_SEARCH_SEARCH_RESULTS_TITLE_ANDROID);
    }

    @Override
    public final void appendQuery(StringBuilder query) {
        query.append("(media.name LIKE ?)");
    }

    @Override
    public final void appendArgs(List<String> args) {
        // Wildcards wrap the text, so "cat" gives %cat%; any % or _ in the text keeps its LIKE
        // meaning.
        args.add("%" + text + "%");
    }
}
