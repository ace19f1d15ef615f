package com.telteno.mobile.sync.backup.restore;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages fetched from the cloud that could not be written yet: from KitKat on only the default
 * SMS app may write them.
 */
public class RestoreQueue {
    private final List items = Collections.synchronizedList(new ArrayList());

    public final void add(ContentValues message) {
        items.add(message);
    }

    public final List getItems() {
        return items;
    }

    public final void clear() {
        items.clear();
    }
}
