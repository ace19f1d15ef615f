package com.telteno.mobile.backend.manager;

import com.telteno.mobile.backend.client.DeviceSession;
import com.telteno.mobile.backend.request.Request;
import com.telteno.mobile.backend.request.RequestListener;

/**
 * The part of {@link com.telteno.mobile.backend.client.FsioClient} that the notification poll uses.
 */
public interface RequestManager {

    DeviceSession getSession();

    void execute(Request request, RequestListener listener);

    void cancel(Request request);
}
