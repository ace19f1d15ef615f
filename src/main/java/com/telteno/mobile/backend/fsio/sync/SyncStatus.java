/*
 * Two-valued result of a sync: it either succeeded or failed.
 */
package com.telteno.mobile.backend.fsio.sync;

public enum SyncStatus {
    Success, Failure
}
