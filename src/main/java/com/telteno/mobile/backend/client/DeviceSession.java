package com.telteno.mobile.backend.client;

/**
 * The session of this device with the file service: the device id and the signed-in account.
 */
public class DeviceSession {
    private static final SessionAccount NO_ACCOUNT = new SessionAccount(null, null, null);

    private volatile String deviceId;
    private volatile SessionAccount account = NO_ACCOUNT;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the account; its uid and ticket are null while nobody is signed in.
     */
    public SessionAccount getAccount() {
        return account;
    }

    public void setAccount(SessionAccount account) {
        this.account = account != null ? account : NO_ACCOUNT;
    }
}
