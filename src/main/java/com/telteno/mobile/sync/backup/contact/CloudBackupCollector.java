/*
 * Tracks, in a thread-safe list without duplicates, the sources whose contacts backup is in
 * flight; ContactBackupTask adds its source on start and removes it when run ends.
 */
package com.telteno.mobile.sync.backup.contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Sources whose contacts backup the cloud has not confirmed yet.
 */
public class CloudBackupCollector {
    private final Collection pending = Collections.synchronizedList(new ArrayList());

    public final void add(String source) {
        if (!pending.contains(source)) {
            pending.add(source);
        }
    }

    public final Collection getPending() {
        return pending;
    }

    public final void remove(String source) {
        pending.remove(source);
    }
}
