/*
 * Runs the provider's loadFilters off the main thread, then builds the groups back on it and
 * clears the started flag so a later startLoading can run again.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.os.AsyncTask;

import com.telteno.mobile.sync.util.AppLog;

final class InitFiltersTask extends AsyncTask {
    final GroupProvider provider;

    InitFiltersTask(GroupProvider groupProvider) {
        this.provider = groupProvider;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        long ts = System.currentTimeMillis();
        this.provider.loadFilters();
        AppLog.debug("GroupProvider", "initFilters took " + (System.currentTimeMillis() - ts));
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.provider.buildGroups();
        this.provider.started = false;
    }
}
