/*
 * Handles the server reply to a fingerprint-open request and clears the loading state first. On
 * success it toasts a confirmation and ends the prompt with false. On failure it toasts the server
 * message and ends the prompt with true.
 */
package com.netease.epay.sdk.ui.fragment;

import com.netease.epay.sdk.net.IOnResponseListener;
import com.netease.epay.sdk.net.ServerResponse;
import com.netease.epay.sdk.util.ToastUtils;

class FingerprintOpenListener extends IOnResponseListener {
    final FingerprintFragment fragment;

    FingerprintOpenListener(FingerprintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void response(String resp) {
        fragment.dismissLoading();
        ServerResponse sr = new ServerResponse(resp);
        if (sr.isSuccess()) {
            ToastUtils.show(fragment.getActivity(), "指纹支付已开启");
            FingerprintFragment.endPrompt(fragment,false);
        } else {
            ToastUtils.show(fragment.getActivity(), sr.message);
            FingerprintFragment.endPrompt(fragment,true);
        }
    }
}
