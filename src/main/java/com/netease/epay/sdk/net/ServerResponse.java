/*
 * Parses a response body once, in the constructor, into the public code and message fields;
 * isSuccess compares code only.
 */
package com.netease.epay.sdk.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The code and message of a wallet server response body; code "000000" is a success.
 */
public class ServerResponse {
    public String code;
    public String message;

    /**
     * A body that is not a JSON object leaves both fields null, so isSuccess is false; a missing
     * key reads as an empty string through optString.
     */
    public ServerResponse(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            code = json.optString("code");
            message = json.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return "000000".equals(code);
    }
}
