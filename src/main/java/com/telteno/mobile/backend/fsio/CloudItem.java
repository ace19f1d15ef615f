package com.telteno.mobile.backend.fsio;

import java.util.Date;

/**
 * The service's clock and the account's subscription end, as one answer reported them.
 */
public class CloudItem {
    private final long timestamp;
    private final Date expiry;

    public CloudItem(long timestamp, Date expiry) {
        this.timestamp = timestamp;
        this.expiry = expiry;
    }

    /**
     * @return the service's time of the answer, in milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * @return the end of the account's subscription, or null when it has none.
     */
    public Date getExpiry() {
        return expiry;
    }
}
