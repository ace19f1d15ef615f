/*
 * Builds and launches one long-poll UEB request when the notifier's pending timer fires. It reads
 * and writes the package-private fields of the owning UebNotifier directly: it clears
 * pendingTimer, records activeRequest and its expiry, and hands the request to the request manager
 * with the notifier as listener. If the uid, ticket or device id is missing, or JSON encoding
 * fails, no request is made and the notifier stops receiving.
 */
package com.telteno.mobile.sync.ueb;

import com.telteno.mobile.backend.fsio.ueb.UebRequest;
import com.telteno.mobile.sync.util.DeviceInfo;
import com.telteno.mobile.sync.util.SyncLog;
import com.telteno.mobile.sync.util.TextUtil;

import junit.framework.Assert;

import org.json.JSONException;

final class RequestRunnable implements Runnable
{
    final UebNotifier notifier;

    RequestRunnable( UebNotifier notifier )
    {
        this.notifier = notifier;
    }

    @Override
    public final void run()
    {
        // The timer has fired, so clearing it here lets a later sendRequest, which asserts
        // pendingTimer is null, schedule the next poll.
        notifier.pendingTimer = null;
        UebRequest req = null;
        
        try
        {   
            if ( notifier.requestManager.getSession().getAccount().getUid() == null )
            {
                SyncLog.error( UebNotifier.TAG, "uid not available" );
            }
            else
            {
                String ticket = notifier.requestManager.getSession().getAccount().getTicket();
            
                if ( ticket != null && ticket.equals("") == false )
                {
                    String deviceId = DeviceInfo.getDeviceId();
                    
                    if ( TextUtil.isEmpty( deviceId ) )
                    {
                        SyncLog.error( UebNotifier.TAG, "device id not available" );
                    }
                    else
                    {                    
                        // The read timeout gives the server 20 seconds beyond the keep-alive to
                        // answer, e.g. a 600 s keep-alive gives 620000 ms.
                        int readTimeout = (notifier.keepAliveSeconds + 20) * 1000;
                        SyncLog.verbose( UebNotifier.TAG, "readTimeout: " + (readTimeout / 1000) + ", keepalive: " + notifier.keepAliveSeconds );
                        
                        req = new UebRequest( deviceId, readTimeout, notifier.keepAliveSeconds, 
                                                                 notifier.notificationStates.values() );
                    }
                }
                else
                {
                    SyncLog.error( UebNotifier.TAG, "ticket not available" );
                }
            }

        }
        catch ( JSONException jsone )
        {
            SyncLog.error( UebNotifier.TAG, "failed to encode req: " + jsone );
        }

        if ( req != null )
        {
            // Only one request may be in flight at a time; a leftover activeRequest fails this
            // assertion.
            Assert.assertNull( notifier.activeRequest ); 

            notifier.activeRequest = req;
            // Expiry is now plus the request's timeout plus 5 seconds; startReceiving compares it
            // with the clock to find a stalled request.
            notifier.requestExpiry = System.currentTimeMillis();
            notifier.requestExpiry = notifier.requestExpiry + notifier.activeRequest.getTimeout();
            
            // Add 5 seconds to the expiration time of the request.
            notifier.requestExpiry = notifier.requestExpiry + 5*1000;
            
            SyncLog.debug( UebNotifier.TAG, "current request will expire at: " + notifier.requestExpiry );
            notifier.requestManager.execute( notifier.activeRequest, notifier );
        }
        else
        {
            SyncLog.debug( UebNotifier.TAG, "Unable to create request. No user information available." );
            notifier.stopReceiving();
        }
    }
}
