/*
 * Service whose binding only logs the call and returns null, so no client can get an interface to
 * it.
 */
package com.telteno.mobile.sync.messages;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telteno.mobile.sync.util.AppLog;

public class HeadlessSmsSendService extends Service
{
    private static final String tag = HeadlessSmsSendService.class.getSimpleName();
    
    @Override
    public IBinder onBind(Intent intent)
    {
        AppLog.debug(tag, "Bind called.");
        return null;
    }
}
