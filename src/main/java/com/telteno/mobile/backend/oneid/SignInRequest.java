package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;
import com.telteno.mobile.backend.fsio.ServerError;
import com.telteno.mobile.backend.fsio.request.TicketRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a user in with name and password. On success the session holds the account's ticket for
 * the file service.
 */
public class SignInRequest extends FsioFailureResponse {
    private final String userName;
    private final String password;
    private String uid;
    private String token;
    private TicketRequest ticketRequest;

    public SignInRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    @Override
    public Host getHost() {
        return Host.ONE_ID;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return "oneid/signin";
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        return new JSONObject().put("username", userName).put("password", password);
    }

    @Override
    protected void readResponse(JSONObject body) throws JSONException {
        uid = body.getString("uid");
        token = body.getString("token");
    }

    public String getUserName() {
        return userName;
    }

    public String getUid() {
        return uid;
    }

    /**
     * @return the sign-in token, which other services of the operator accept too.
     */
    public String getToken() {
        return token;
    }

    public String getTicket() {
        return ticketRequest != null ? ticketRequest.getTicket() : null;
    }

    /**
     * Joins the second step, which exchanged the token for a ticket, to this request's outcome.
     */
    public void setTicketRequest(TicketRequest ticketRequest) {
        this.ticketRequest = ticketRequest;
    }

    @Override
    public boolean isSuccessful() {
        return super.isSuccessful() && ticketRequest != null && ticketRequest.isSuccessful();
    }

    @Override
    public Exception getError() {
        return ticketRequest != null && super.isSuccessful() ? ticketRequest.getError() : super.getError();
    }

    @Override
    public ServerError getServerError() {
        return ticketRequest != null && super.isSuccessful() ? ticketRequest.getServerError() : super.getServerError();
    }
}
