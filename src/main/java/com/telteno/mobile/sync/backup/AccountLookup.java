/*
 * Looks up the account whose type is the app's package name.
 */
package com.telteno.mobile.sync.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Finds the app's own account, which contact sync is registered on.
 */
public final class AccountLookup {
    private AccountLookup() {
    }

    public static String getAccountType(Context context) {
        return context.getPackageName();
    }

    public static Account find(Context context) {
        // When several accounts of that type exist, the first one is used; when there are none,
        // null is returned.
        final Account[] accounts = AccountManager.get(context).getAccountsByType(getAccountType(context));
        return accounts.length > 0 ? accounts[0] : null;
    }
}
