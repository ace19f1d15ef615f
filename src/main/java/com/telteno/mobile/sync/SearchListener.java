/*
 * Connects search events to MainActivity: closing the search closes the results, and each changed
 * filter opens the grouped grid in SEARCH_RESULTS mode.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;

import com.telteno.mobile.sync.groupedgrid.GridType;
import com.telteno.mobile.sync.util.AppLog;

final class SearchListener implements SearchCallback {
    final MainActivity activity;
    SearchListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSearchClosed()
    {
        activity.closeSearchResults();
    }

    @Override
    public final void onSearchFilterChanged(String filter)
    {
        AppLog.debug(MainActivity.TAG, "onSearchFilterChanged");
        // A null filter is ignored; otherwise the text travels in a Bundle under
        // "extra_search_string".
        if(filter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("extra_search_string", filter);
            activity.openGroupedGrid(GridType.SEARCH_RESULTS, bundle);
        }
    }
}
