/*
 * Runnable, posted with a delay by GroupCallback, that calls onLoaded on the provider's primary
 * listener.
 */
package com.telteno.mobile.sync.groupedgrid;

final class DelayedNotifier implements Runnable {
    final GroupProvider provider;

    DelayedNotifier(GroupProvider groupProvider) {
        this.provider = groupProvider;
    }

    @Override
    public final void run() {
        this.provider.listener.onLoaded();
    }
}
