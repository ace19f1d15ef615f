package com.telteno.mobile.sync.cast.chromecast;

/** Receives the derived auth token for the cast receiver. */
interface AuthTokenCallback {

    /** @param token the token, or null when it could not be fetched. */
    void onAuthToken(String token);
}
