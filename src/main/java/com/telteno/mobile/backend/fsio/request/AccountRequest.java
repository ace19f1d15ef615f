/*
 * Reads the signed-in account from "fsio/account". readResponse turns the body into an AccountInfo
 * of quota and subscription end, and also keeps the used amount and the service's time. The
 * getters and isSubscriptionValid read those fields, so they hold values only after a response has
 * been read.
 */
package com.telteno.mobile.backend.fsio.request;

import com.telteno.mobile.backend.fsio.AccountInfo;
import com.telteno.mobile.backend.fsio.FsioFailureResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Reads the signed-in account: {"uid","name","quota","used","subscriptionEnd":ms|null,"time":ms}.
 */
public class AccountRequest extends FsioFailureResponse {
    private AccountInfo accountInfo;
    private long used;
    private long serverTime;

    @Override
    public String getPath() {
        return "fsio/account";
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        // isNull is checked before getLong, so a null or absent subscriptionEnd yields a null end
        // date instead of a JSONException.
        accountInfo = new AccountInfo(body.getLong("quota"),
                body.isNull("subscriptionEnd") ? null : new Date(body.getLong("subscriptionEnd")));
        used = body.getLong("used");
        serverTime = body.getLong("time");
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public long getUsed() {
        return used;
    }

    /**
     * @return whether the subscription runs past the service's present time.
     */
    public boolean isSubscriptionValid() {
        final Date end = accountInfo.getEndDate();
        // Compares against the service's time rather than the device clock. For example, end 2000
        // with time 1500 gives true, end 1500 with time 1500 gives false, and a null end always
        // gives false.
        return end != null && end.getTime() > serverTime;
    }
}
