package com.telteno.mobile.sync;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.AccountInfo;
import com.telteno.mobile.backend.fsio.request.AccountRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.util.AppLog;
import com.telteno.mobile.sync.util.AppSettings;

/**
 * Fetches the account's quota and subscription, stores them and shows them on the status line.
 * While a purchase is pending, a changed quota or end date is told as the purchase's completion.
 */
final class QuotaUpdateTask implements Runnable, TransferListener {

    final StatusCloudView view;
    final FsioClient client;

    QuotaUpdateTask(StatusCloudView view, FsioClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public final void run() {
        client.send(new AccountRequest(), this);
    }

    @Override
    public final void handleResponse(BackendResponse response) {
        AccountRequest request = (AccountRequest) response;
        StatusCloudView.lastQuotaUpdate = System.currentTimeMillis();
        view.quotaUpdatePending = false;
        if (!request.isSuccessful()) {
            AppLog.debug("StatusCloudView", "Quota update failed");
            return;
        }
        AccountInfo account = request.getAccountInfo();
        // The service keeps no trash: deleted items are gone at once.
        AppSettings.setQuotaStatus(account.getQuota(), request.getUsed(), 0L);
        if (AppSettings.isPurchaseInProgress()) {
            view.setPurchaseCompleted(account);
        }
        AppSettings.setSubscriptionInfo(account.getQuota(), account.getEndDate());
        view.refresh();
    }
}
