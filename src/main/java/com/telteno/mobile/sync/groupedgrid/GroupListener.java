/*
 * Receives a provider's group count after each build, and its load notices.
 */
package com.telteno.mobile.sync.groupedgrid;

public interface GroupListener {
    void onLoaded();

    void setGroupCount(int count);
}
