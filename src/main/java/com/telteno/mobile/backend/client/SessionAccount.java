package com.telteno.mobile.backend.client;

/**
 * The signed-in account of a session: its id on the server and the ticket that authorises calls.
 */
public class SessionAccount {
    private final String uid;
    private final String userName;
    private final String ticket;

    public SessionAccount(String uid, String userName, String ticket) {
        this.uid = uid;
        this.userName = userName;
        this.ticket = ticket;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getTicket() {
        return ticket;
    }
}
