package com.telteno.mobile.sync.iap;

import java.util.Date;

/**
 * The subscription as last stored: quota in bytes (-1 when unknown) and end date (null when
 * unknown).
 */
public class SubscriptionInfo {

    public long quota = -1L;
    public Date endDate;
}
