package com.telteno.mobile.sync.ueb;

import java.util.List;

/**
 * Lists hold distinct JournalRange values, and each method is called only when its list is
 * non-empty.
 */
public interface UebListener
{
    public abstract void onFilesChanged(List list);

    public abstract void onMetadataChanged(List list);

    public abstract void onAccountChanged();
}
