/*
 * Notified once a subscription nag dialog has been closed by one of its buttons.
 */
package com.telteno.mobile.sync.dialogs;

public interface SubscriptionNagCallback {
    public abstract void onNagDialogClosed();
}
