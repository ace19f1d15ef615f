/*
 * Runs a long-polling loop for server event notifications and adapts its keep-alive to how the
 * server behaves. startReceiving schedules a RequestRunnable through a HandlerTimer. The runnable
 * issues the request, and onResponse, the RequestListener callback, clears it. It then dispatches
 * notifications to the UebListener or classifies the failure, and the handlers call sendRequest to
 * schedule the next poll. Assertions ensure there is at most one pending timer and one active
 * request. Empty responses lengthen the keep-alive, and timeouts or dropped connections shorten
 * it.
 */
package com.telteno.mobile.sync.ueb;

import android.os.Handler;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.fsio.ueb.UebNotification;
import com.telteno.mobile.backend.fsio.ueb.UebRequest;
import com.telteno.mobile.backend.fsio.ueb.UebResponse;
import com.telteno.mobile.backend.manager.RequestManager;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.backend.request.RequestListener;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.maintenance.WriteAccessState;
import com.telteno.mobile.sync.journal.JournalRange;
import com.telteno.mobile.sync.util.AppState;
import com.telteno.mobile.sync.util.HandlerTimer;
import com.telteno.mobile.sync.util.SyncLog;
import com.telteno.mobile.sync.util.TextUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class UebNotifier implements RequestListener
{
    static final String TAG = UebNotifier.class.getSimpleName();

    /**
     * Each type is seeded by initNotificationStates under the key "me." plus the type, and
     * handleNotifications builds keys in the same owner-dot-type form.
     */
    private static final String[] NOTIFICATION_TYPES = { "fsio:account", "fsio:file", "fsio:metadata", "sebe:trigger", "fsio:device", "fsio:list",  "fsio:collab", "fsio:collab.participant" };

    /**
     * Keep-alive in seconds, sent with each request. It starts at 600, grows by a third on empty
     * responses up to 3600, and halves down to a floor of 30 on timeouts or dropped connections.
     */
    int keepAliveSeconds = 600;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, and each HandlerTimer is
     * built with it.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the last accepted notification per owner.type key. RequestRunnable sends all its
     * values with each request, and handleNotifications compares incoming stateIds against it.
     */
    final Map notificationStates = new HashMap();
    private boolean running = false;

    private final UebListener listener;
    final RequestManager requestManager;
    /**
     * Set by RequestRunnable and cleared by onResponse, stopReceiving and the stale-request path
     * of startReceiving.
     */
    UebRequest activeRequest;
    
    /**
     * Non-null from the moment sendRequest schedules a poll until RequestRunnable runs or
     * stopReceiving cancels it.
     */
    HandlerTimer pendingTimer;
    
    /**
     * Wall-clock milliseconds after which the active request counts as stalled; 0 when no request
     * is active.
     */
    long requestExpiry;

    /**
     * Creates a new UebNotifier
     */
    public UebNotifier(RequestManager requestManager, UebListener listener)
    {
        super();
        this.requestManager = requestManager;
        this.listener = listener;
        
        initNotificationStates();
    }

    private void initNotificationStates()
    {
        for ( String fullObjectType : NOTIFICATION_TYPES )
        {
            // Seeds each type with an empty stateId and owner "me", so the first real notification
            // of each type is always stored.
            UebNotification notificationState = new UebNotification( fullObjectType, "", "me" );
            notificationStates.put( "me." + fullObjectType, notificationState );
        }

    }

    public final void startReceiving()
    {
        if ( running == false )
        {
            SyncLog.debug( TAG, "startReceivingNotifications" );
            running = true;
            sendRequest( true, 0 );
        }
        else
        {            
            SyncLog.debug(TAG, "startReceivingNotifications: already running." );
            
            // When already running, only a request past its expiry is acted on: it is cancelled
            // and a new poll is scheduled at once. A pending timer with no active request is left
            // alone.
            if ( activeRequest != null )
            {            
                long currentTime = System.currentTimeMillis();
                // For example, an expiry of 625000 and a current time of 630000 give -5000, so the
                // request is restarted.
                long timeFromExpiration = requestExpiry - currentTime;
                
                if ( timeFromExpiration < 0 )
                {
                    SyncLog.warn( TAG, "currentTime: " + currentTime + " is after expiration time (" + requestExpiry + ") by: " + timeFromExpiration );
                    requestManager.cancel( activeRequest );
                    activeRequest = null;
                    sendRequest( true, 0 );
                }            
            }           
        }
    }

    public final void stopReceiving()
    {
        SyncLog.debug( TAG, "stopReceivingNotifications" );
        
        // Both the timer and the in-flight request are cancelled, so neither can start or continue
        // a poll after the loop is stopped.
        if ( pendingTimer != null )
        {
            SyncLog.debug( TAG, "stopReceivingNotifications, canceling pending timer" );
            pendingTimer.cancel();
            pendingTimer = null;
        }
        
        if ( activeRequest != null )
        {
            SyncLog.debug( TAG, "stopReceivingNotifications, canceling request in progress" );
            requestManager.cancel( activeRequest );
            activeRequest = null;
            
            requestExpiry = 0;
        }
        
        running = false;
    }

    /**Sends request
    *
    * @param newConnection  force new connection
    * @param delay   in seconds
    */
    private void sendRequest( boolean newConnection, int delay )
    {        
        // Callers must clear activeRequest first, as onResponse and startReceiving do before
        // calling here.
        Assert.assertNull( activeRequest );
        
        // These checks run before every poll, so the loop stops itself when the app leaves the
        // foreground or write access is lost, and only startReceiving restarts it.
        if ( AppState.isInForeground( SyncApplication.getContext() ) == false )
        {
            SyncLog.debug( TAG, "Application not on foreground. Stop requesting UEB." );
            stopReceiving();
        }
        else if ( WriteAccessState.isWriteAccess() == false )
        {
            SyncLog.debug( TAG, "Read only mode. Stop requesting UEB." );
            stopReceiving();
        }
        else         
        {
            // newConnection only selects the log text here and is not passed to the runnable.
            if ( newConnection )
            {
                SyncLog.debug( TAG, "Sending request after " + delay + " seconds using new connection." );
            }
            else
            {
                SyncLog.debug( TAG, "Sending request after " + delay + " seconds using old connection." );
            }
    
            Assert.assertNull( pendingTimer );
            pendingTimer = new HandlerTimer( handler, new RequestRunnable( this ), true );
            // The delay is given in seconds and scheduled in milliseconds, e.g. 10 becomes 10000.
            pendingTimer.schedule( delay * 1000 );
        }
    }

    /*
     * Implements RequestListener
     */
    @Override
    public final void onResponse( Request response )
    {
        // These are cleared before anything else so that sendRequest's null assertion holds on
        // every path below.
        activeRequest = null;
        requestExpiry = 0;
        
        // A successful HTTP exchange can still carry a server error, which is handled as
        // ERROR_MESSAGE_RECEIVED.
        if ( response.isSuccessful() )
        {
            UebResponse uebResponse = ( (UebRequest) response ).getUebResponse();
            ServerError error = uebResponse.getError();

            if ( error != null )
            {
                SyncLog.warn( TAG, "error received, code: " + error.getCode() + ", message: " + error.getMessage() );
                handleError( ErrorKind.ERROR_MESSAGE_RECEIVED );
            }
            else
            {
                Collection notifications = uebResponse.getNotifications();

                if ( notifications.size() == 0 )
                {
                    handleEmptyNotification();
                }
                else
                {
                    handleNotifications( notifications );
                }
            }                
        }
        else 
        {
            ErrorKind errorKind = ErrorKind.NONE;
            
            int responseCode = response.getResponseCode();            
            Exception e = response.getException();
                        
            SyncLog.warn( TAG, "HTTP Response code:  " + responseCode + ", request failed" );
            // Every failure starts as ERROR_CONNECTION_TERMINATED. An exception of none of the
            // listed types, or no exception at all, therefore shortens the keep-alive and
            // reconnects.
            errorKind = ErrorKind.ERROR_CONNECTION_TERMINATED;
            
            // Order matters: ClientProtocolException, NoHttpResponseException,
            // ConnectTimeoutException and SocketTimeoutException are all IOException subclasses,
            // so they must be tested before the generic IOException branch.
            if ( e instanceof ClientProtocolException )
            {
                errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
            }
            else if ( e instanceof NoHttpResponseException )
            {
                errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
                SyncLog.debug( TAG, "No http response" );
            }
            else if ( e instanceof ConnectTimeoutException )
            {
                errorKind = ErrorKind.ERROR_CANNOT_CONNECT;                
                SyncLog.debug( TAG, "Connecting timed out" );
            }
            else if ( e instanceof SocketTimeoutException )
            {
                errorKind = ErrorKind.ERROR_TIME_TO_LIVE_EXCEEDED;
            }
            else if (e instanceof IOException)
            {
                errorKind = ErrorKind.ERROR_CANNOT_CONNECT;
                    
                // An IOException with status 500 gets the short internal-server-error retry
                // instead of the long cannot-connect one.
                if (responseCode == 500)
                {
                    errorKind = ErrorKind.ERROR_INTERNAL_SERVER_ERROR;
                }

                SyncLog.debug( TAG, "Request failed: " + e.getMessage() );
            }
            else if (e instanceof IllegalStateException)
            {
                errorKind = ErrorKind.ERROR_CANNOT_CONNECT;

                SyncLog.debug( TAG, "Invalid scheme: " + e.getMessage() );

            }            
      
            handleError( errorKind );
        }        
    }

    private void handleError( ErrorKind errorKind )
  {
      switch ( errorKind )
      {
          case ERROR_MESSAGE_RECEIVED:           
              handleMessageError();
              break;          
              
          case ERROR_INTERNAL_SERVER_ERROR:
              handleInternalServerError();
              break;
              
          case ERROR_CANNOT_CONNECT:
              handleUnableToConnectError();
              break;

          case ERROR_CONNECTION_TERMINATED:
              handleConnectionTerminatedError();
              break;

          case ERROR_TIME_TO_LIVE_EXCEEDED:
              handleTimeToLiveExceeded();
              break;

          case NONE:
          default:
              // just ignore
              break;
      }
  }

    /**
     *  Send messages about received REST notifications
     * 
     * @param notifications
     *            Collection of {@link UebNotification} objects
     */
    private void handleNotifications( Collection notifications )
    {
        // Sets collapse repeated notifications for the same range into one listener entry.
        Set fileRanges = new HashSet();
        Set metadataRanges = new HashSet();
        boolean triggerChanged = false;
        boolean accountChanged = false;

        for (Iterator iterator = notifications.iterator(); iterator.hasNext();)
        {
            UebNotification notification = (UebNotification) iterator.next();
            
            String objectType = notification.getObjectType();
            String newStateId = notification.getStateId();
            String owner = notification.getOwner();
                 
            // Only the owner in the key is normalized, while JournalRange.fromOwner below receives
            // the raw owner.
            String stateIdKey = ( TextUtil.needsNormalization( owner ) ? TextUtil.normalize( owner ) : owner ) + "." + objectType;
            
            // Notifications whose owner gives no JournalRange are skipped entirely: no state update
            // and no listener call.
            JournalRange range = JournalRange.fromOwner( notification.getOwner() );

            if ( range == null )
            {
               continue;           
            }
            
            // if notification is in cache and has same cached StateId, drop notification
            boolean notificationLost = notificationStates.containsKey(stateIdKey) && ((UebNotification) notificationStates.get(stateIdKey)).getStateId().equals(newStateId)
                && !objectType.equals("fsio:account");
            
            if (notificationLost)
            {
               SyncLog.debug( TAG, "Notification lost (same StateId)." );
            }
            else
            {             
                notificationStates.put(stateIdKey, notification);
            }

            // Device, list, collab and participant changes are reported to the listener as file
            // changes.
            if (objectType.equals("fsio:file") || objectType.equals("fsio:device") || objectType.equals("fsio:list") || objectType.equals("fsio:collab") || objectType.equals("fsio:collab.participant"))
            {
                fileRanges.add( range );
            }
            else if (objectType.equals("fsio:metadata"))
            {
                metadataRanges.add(range);
            }
            else if (objectType.equals("sebe:trigger"))
            {
                triggerChanged = true;
            }
            else
            {
                if (objectType.equals("fsio:account"))
                {
                    accountChanged = true;
                }
            }
        }

        if (triggerChanged)
        {
            // nothing is done for trigger notifications
        }

        // Listeners are called only after the whole batch is scanned, in the order files,
        // metadata, account.
        if (fileRanges.size() > 0)
        {
            listener.onFilesChanged( new ArrayList( fileRanges ) );
        }

        if (metadataRanges.size() > 0)
        {
            listener.onMetadataChanged( new ArrayList( metadataRanges ) );
        }

        if (accountChanged)
        {
            listener.onAccountChanged();
        }                       

        // The next poll starts at once on the existing connection.
        sendRequest( false, 0 );
    }

    /**
     * Handle notification to avoid the very common empty message received.
     * 
     */
    private void handleEmptyNotification()
    {
        SyncLog.debug( TAG, "handleEmptyNotification" );
        
        // Integer division truncates, so the keep-alive grows 600, 800, 1066, 1421, 1894, 2525,
        // 3366, then is capped at 3600.
        int interval = keepAliveSeconds / 3;
        int waitTime = keepAliveSeconds + interval;
        
        if ( waitTime > 3600 )
        {
            waitTime = 3600; // limit to one hour
        }

            keepAliveSeconds = waitTime;
            SyncLog.debug( TAG, "Response received with no notifications. Increased connection keep alive to " + keepAliveSeconds + " seconds." );

        sendRequest( false, 0 );
       }

    /**
     * Handle connection terminated errors.
     * 
     */
    private void handleConnectionTerminatedError()
    {
        // Halving with a floor of 30 gives 600, 300, 150, 75, 37, then 30 rather than 18.
        int decrementedKeepAliveTime = keepAliveSeconds / 2;

        if (decrementedKeepAliveTime < 30)
        {
            decrementedKeepAliveTime = 30;
        }

        keepAliveSeconds = decrementedKeepAliveTime;
        SyncLog.debug( TAG, "Connection was abruptly closed. Decreased connection keep alive to " + decrementedKeepAliveTime + " seconds." );
      
        // Reconnects after a random whole delay of 0 to 119 seconds, since the cast truncates.
        sendRequest( true, (int) (Math.random() * 120) );
    }

    /**
     * Handle cannot connect errors.
     * 
     */
    private void handleUnableToConnectError()
    {
        SyncLog.debug( TAG, "handleUnableToConnectError" );

        // Reconnects after a random whole delay of 0 to 239 seconds.
        sendRequest( true, (int) (Math.random() * 240) );
    }

    /**
     * Handle errors in the requests.
     * 
     */
    private void handleMessageError()
    {
        SyncLog.warn( TAG, "handleMessageError" );
        // Always waits a fixed 10 seconds before reconnecting.
        sendRequest( true, 10);
    }

    /**
     * Handle internal server errors in the request.
     * 
     */
    private void handleInternalServerError()
    {
        SyncLog.debug( TAG, "handleInternalServerError" );
        // Reconnects after a random whole delay of 0 to 9 seconds.
        sendRequest( true, (int) (Math.random() * 10) );
    }

    /**
     * Handle time to live exceeded error in the request.
     * 
     */
    private void handleTimeToLiveExceeded()
    {
        // Uses the same halving and floor as a terminated connection, but the retry starts at once
        // with no delay.
        int decrementedKeepAliveTime = keepAliveSeconds / 2;

        if ( decrementedKeepAliveTime < 30 )
        {
            decrementedKeepAliveTime = 30;
        }

        keepAliveSeconds = decrementedKeepAliveTime;
        SyncLog.debug( TAG, "No reponse within time to live. Decreased keep alive to " + decrementedKeepAliveTime + " seconds" );
      
        sendRequest( true, 0 );
    }

    public final void removeStatesForMedia( List medias )
    {
        // Removes every cached state whose key starts with a media id plus ".", so id "abc"
        // matches "abc.fsio:file" but not "abcd.fsio:file". Keys are collected first and removed
        // afterwards, because removing from a HashMap while iterating its keySet throws
        // ConcurrentModificationException.
        List statesToBeRemoved = new ArrayList();
        Iterator iterator = notificationStates.keySet().iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            String key = (String) iterator.next();
            Iterator mediaIterator = medias.iterator();
            while (mediaIterator.hasNext())
            {
                ContentMedia contentMedia = (ContentMedia) mediaIterator.next();
                if (key.startsWith(contentMedia.id + "."))
                {
                    // A key matched by several media is listed more than once, and the extra
                    // removes do nothing.
                    statesToBeRemoved.add(key);
                }
            }
        } while (true);
        for (Iterator stateKeyIterator = statesToBeRemoved.iterator(); stateKeyIterator.hasNext();)
        {
            notificationStates.remove( stateKeyIterator.next() );
        }
    }
}
