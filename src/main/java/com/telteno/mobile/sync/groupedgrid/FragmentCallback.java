package com.telteno.mobile.sync.groupedgrid;

/**
 * Tells the grid fragment about a tapped group header and a requested refresh.
 */
public interface FragmentCallback {
    void onGroupClick(int groupPosition);

    void onRefresh();
}
