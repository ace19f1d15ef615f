package com.telteno.mobile.sync.maintenance;

import android.os.Handler;
import android.util.Pair;

import com.telteno.mobile.backend.client.FsioClient;
import com.telteno.mobile.backend.fsio.SyncCheckRequest;
import com.telteno.mobile.backend.request.BackendResponse;
import com.telteno.mobile.backend.request.TransferListener;
import com.telteno.mobile.sync.BackendTask;
import com.telteno.mobile.sync.util.AppLog;

/**
 * SyncCheckScheduler schedules sync check calls. Scheduling can be cancelled.
 */
public class SyncCheckScheduler extends BackendTask implements TransferListener
{
	private static final String tag = SyncCheckScheduler.class.getSimpleName();

	// Check number and delay in milliseconds of the latest scheduled check.
	private Pair attemptDelay;

	/**
	 * The Handler is bound to the Looper of the thread that builds this object, and scheduled
	 * checks run on that thread.
	 */
	private final Handler handler = new Handler();
	
	public SyncCheckScheduler( final FsioClient client )
	{
		super( client );
	}
	
    protected SyncCheckRequest pendingRequest;

	/**
	 * This will schedule a new sync check call after a delay.
	 */
	public final void scheduleCheck()
	{
		// Start check after a delay.
		final CheckRunnable runnable = new CheckRunnable(this);
		// The first call after construction or cancel() starts a new sequence at check 1. Later
		// calls continue the count.
		if (attemptDelay == null)
		{
			// Wait a random time between 5 and 10 minutes before making first check.
			attemptDelay = new Pair( 1, 300000L + (long)(Math.random() * 300000.0) );
		}
		else
		{
			// Checks 2 and 3 wait 10 minutes, later checks 30 minutes, each with a random 0..5 minutes added.
			attemptDelay = new Pair( ((Integer)attemptDelay.first) + 1, ((int)attemptDelay.first)  < 3 ? 600000L + (long)(Math.random() * 300000.0) : 1800000L + (long)(Math.random() * 300000.0) );
		}
		// Check 2 reads first=1 and check 3 reads first=2, so both wait 600000–900000 ms. Check 4
		// onward waits 1800000–2100000 ms.
		AppLog.debug(tag, "Check nr." + attemptDelay.first + ", delay for: " + attemptDelay.second);
		handler.postDelayed( runnable, (Long)attemptDelay.second );
	}
	
	/**
	 * This returns true if scheduler thinks there's check pending. True don't mean the pending check will be actually made now.
	 * 
	 * @return true when there's pending check using this class.
	 */
	public final boolean isCheckPending()
	{
		// Only checks still queued in the handler count. A request already sent to the client is
		// not reported here.
		return handler.hasMessages(0);
	}
	
    @Override
	public final void cancel()
    {
        AppLog.debug(tag, "cancel");
		// Cancel calls from queue.
		handler.removeCallbacksAndMessages(null);
		
		// Cancel running request.
		if (pendingRequest != null)
		{
			// Cancelling the in-flight request lets the next sequence start without an older
			// request still tracked.
			client.cancelRequest(pendingRequest );
			pendingRequest = null;
		}
		
		// Cancellation resets the delay state also.
		attemptDelay = null;
    }

    @Override
	public final void onRequestExecuted( final BackendResponse response )
	{
		// Received a response or an error.
        AppLog.debug(tag, "Request executed.");
        // Cleared first so a later cancel() does not try to cancel a request that has already
        // finished.
        pendingRequest = null;
		
		// Polling continues only while write access is off. Once it is back, the chain stops and
		// the attempt count stays until cancel().
		if ( !WriteAccessState.isWriteAccess() )
		{
			scheduleCheck();
		}
	}

}
