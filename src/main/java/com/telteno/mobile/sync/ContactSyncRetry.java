package com.telteno.mobile.sync;

import com.telteno.mobile.sync.util.RetryTask;

/**
 * Tries again to register contact sync until the app's account exists.
 */
final class ContactSyncRetry extends RetryTask {
    private final SyncApplication application;

    ContactSyncRetry(SyncApplication application) {
        this.application = application;
    }

    @Override
    protected final boolean retry() {
        final boolean done = application.configureContactSync();
        if (done) {
            application.contactsRetryTask = null;
        }
        return done;
    }
}
