package com.telteno.mobile.sync.util;

/**
 * The sync and push code's name for AppLog.
 */
public final class SyncLog extends AppLog {

    private SyncLog() {
    }
}
