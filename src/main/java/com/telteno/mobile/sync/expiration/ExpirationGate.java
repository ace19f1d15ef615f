package com.telteno.mobile.sync.expiration;

import com.telteno.mobile.backend.fsio.CloudItem;
import com.telteno.mobile.sync.util.AppSettings;

import java.util.Arrays;
import java.util.Date;

/**
 * Decides when to remind the user that the subscription ends. The gates are days before the end
 * (e.g. "30,7,1"); the end itself is one more gate. The reminder is due once per gate: when the
 * time left has entered a gate that the last reminder (AppSettings' last sync date) was not yet in.
 */
public final class ExpirationGate {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final long[] gates;

    public ExpirationGate(String gates) {
        String[] parts = gates == null ? new String[0] : gates.split(",");
        long[] days = new long[parts.length + 1];
        int count = 0;
        for (String part : parts) {
            if (part.trim().length() > 0) {
                days[count++] = Long.parseLong(part.trim());
            }
        }
        // The end of the subscription.
        days[count++] = 0;
        this.gates = Arrays.copyOf(days, count);
        Arrays.sort(this.gates);
    }

    public boolean shouldNag(CloudItem item) {
        Date expiry = item.getExpiry();
        if (expiry == null) {
            return false;
        }
        int gate = gateOf(expiry.getTime() - item.getTimestamp());
        if (gate < 0) {
            return false;
        }
        Date lastNag = AppSettings.getLastSyncDate();
        return lastNag == null || gateOf(expiry.getTime() - lastNag.getTime()) != gate;
    }

    /**
     * @return the index of the narrowest gate the time left is within, or -1 before the widest.
     */
    private int gateOf(long timeLeftMs) {
        for (int i = 0; i < gates.length; i++) {
            if (timeLeftMs <= gates[i] * DAY_MS) {
                return i;
            }
        }
        return -1;
    }
}
