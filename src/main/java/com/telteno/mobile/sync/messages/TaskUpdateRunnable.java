package com.telteno.mobile.sync.messages;

/**
 * One more queued message was written: the progress dialog moves on.
 */
final class TaskUpdateRunnable implements Runnable {
    final MessagesFragment fragment;

    TaskUpdateRunnable(MessagesFragment f) {
        this.fragment = f;
    }

    @Override
    public final void run() {
        fragment.onQueuedItemRestored();
    }
}
