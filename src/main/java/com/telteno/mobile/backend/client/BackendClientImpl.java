package com.telteno.mobile.backend.client;

import android.content.Context;

import com.telteno.mobile.backend.fsio.FsioApi;
import com.telteno.mobile.backend.fsio.request.TicketRequest;
import com.telteno.mobile.backend.oneid.OneIdClient;
import com.telteno.mobile.backend.oneid.SignInRequest;
import com.telteno.mobile.backend.request.Request;

/**
 * Sends sign-in calls to the sign-in service and everything else to the file service. A successful
 * sign-in is followed by the ticket exchange, whose ticket the session keeps.
 */
public class BackendClientImpl implements BackendClient {
    private final Context context;
    private final OneIdClient oneIdClient;
    private final FsioApi fsioApi;
    private volatile boolean connected;

    public BackendClientImpl(Context context, OneIdClient oneIdClient, FsioApi fsioApi) {
        this.context = context;
        this.oneIdClient = oneIdClient;
        this.fsioApi = fsioApi;
    }

    /**
     * @return whether the last call got an answer from a server.
     */
    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void perform(Request request) {
        if (request.getHost() == Request.Host.ONE_ID) {
            oneIdClient.perform(request);
            if (request instanceof SignInRequest && ((SignInRequest) request).getToken() != null) {
                final SignInRequest signIn = (SignInRequest) request;
                final TicketRequest ticketRequest = new TicketRequest(signIn.getToken());
                fsioApi.perform(ticketRequest);
                signIn.setTicketRequest(ticketRequest);
                if (ticketRequest.isSuccessful()) {
                    fsioApi.getDeviceSession().setAccount(new SessionAccount(ticketRequest.getUid(),
                            signIn.getUserName(), ticketRequest.getTicket()));
                }
            }
        } else {
            fsioApi.perform(request);
        }
        if (!request.isCancelled()) {
            connected = request.getResponseCode() != 0;
        }
    }
}
