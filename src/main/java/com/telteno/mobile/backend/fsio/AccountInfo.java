package com.telteno.mobile.backend.fsio;

import java.util.Date;

/**
 * The account's storage quota and subscription end as the file service reports them.
 */
public class AccountInfo {

    private final long quota;
    private final Date endDate;

    public AccountInfo(long quota, Date endDate) {
        this.quota = quota;
        this.endDate = endDate;
    }

    /**
     * Bytes, or -1 when unknown.
     */
    public long getQuota() {
        return quota;
    }

    /**
     * Null when unknown.
     */
    public Date getEndDate() {
        return endDate;
    }
}
