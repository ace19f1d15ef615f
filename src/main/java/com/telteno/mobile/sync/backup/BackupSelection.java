/*
 * Holds the set of media types picked for a job and answers membership queries.
 */
package com.telteno.mobile.sync.backup;

import com.telteno.mobile.backend.fsio.MediaType;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The kinds of backed-up content chosen for a job.
 */
public class BackupSelection implements Serializable {
    private final Set types = new HashSet();

    /**
     * Repeated types collapse into one entry; with no arguments nothing is selected.
     */
    public BackupSelection(MediaType... selected) {
        for (MediaType type : selected) {
            types.add(type);
        }
    }

    public final boolean isSelected(MediaType type) {
        return types.contains(type);
    }
}
