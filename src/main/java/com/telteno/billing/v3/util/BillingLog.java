package com.telteno.billing.v3.util;

import com.telteno.mobile.sync.util.AppLog;

/**
 * The billing code's name for AppLog.
 */
public final class BillingLog extends AppLog {

    private BillingLog() {
    }
}
