package com.telteno.mobile.sync.maintenance;

import com.telteno.mobile.backend.fsio.SyncCheckRequest;

final class CheckRunnable implements Runnable
{
	final SyncCheckScheduler owner;

    CheckRunnable(SyncCheckScheduler scheduler)
	{
        owner = scheduler;
	}
	
	@Override
	public final void run()
	{
		// Cancel a request still running, then start a new sync check.
		if ( owner.pendingRequest != null )
		{
			owner.client.cancelRequest(owner.pendingRequest);
		}
        // The scheduler tracks one request at a time. This reference is replaced here and cleared
        // in onRequestExecuted.
        owner.pendingRequest = new SyncCheckRequest();
        // The scheduler is the listener, so each response reschedules through onRequestExecuted.
        owner.client.executeRequest(owner.pendingRequest, owner);
    }
}
