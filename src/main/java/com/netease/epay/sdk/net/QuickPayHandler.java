/*
 * Sends the quick-pay id as a POST form to quickpay.htm through BaseRequest, then on the main
 * thread parses the body with ServerResponse and posts a TYPE_PAY ResultEvent on the default
 * EventBus.
 */
package com.netease.epay.sdk.net;

import com.netease.epay.sdk.event.ResultEvent;

import de.greenrobot.event.EventBus;

/**
 * Pays with a quick-pay id once the password is checked, and posts the outcome for the app.
 */
public class QuickPayHandler {

    /**
     * Each call starts its own request; a network failure's body has code -1, so it posts
     * CODE_FAIL.
     */
    public void startPay(String quickPayId) {
        BaseRequest req = new BaseRequest(true);
        req.addParam("quickPayId", quickPayId);
        req.startRequest("quickpay.htm", new IOnResponseListener() {
            @Override
            public void response(String resp) {
                ServerResponse sr = new ServerResponse(resp);
                EventBus.getDefault().post(new ResultEvent(ResultEvent.TYPE_PAY,
                        sr.isSuccess() ? ResultEvent.CODE_SUCCESS : ResultEvent.CODE_FAIL));
            }
        });
    }
}
