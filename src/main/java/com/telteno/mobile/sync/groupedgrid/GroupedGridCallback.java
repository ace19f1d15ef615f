/*
 * Grid listener that also hears when the adapter's group count changes.
 */
package com.telteno.mobile.sync.groupedgrid;

import com.telteno.mobile.sync.GridListener;

public interface GroupedGridCallback extends GridListener {
    void onGroupCountChanged(int count);
}
