/*
 * Callback that BaseRequest.startRequest calls on the main thread with the response body or the
 * FAILURE body.
 */
package com.netease.epay.sdk.net;

/**
 * Receives the wallet server's response body, on the main thread.
 */
public abstract class IOnResponseListener {
    public abstract void response(String resp);
}
