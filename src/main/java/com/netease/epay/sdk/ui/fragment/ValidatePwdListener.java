/*
 * Receives the password-check reply for a CheckPwdBaseFragment. Success closes the dialog and then
 * branches on the fragment's bizType. Failure shows either a two-button dialog or a toast, then
 * clears loading and hands control to the subclass through onValidateFailed.
 */
package com.netease.epay.sdk.ui.fragment;

import com.netease.epay.sdk.event.ResultEvent;
import com.netease.epay.sdk.net.IOnResponseListener;
import com.netease.epay.sdk.net.QuickPayHandler;
import com.netease.epay.sdk.net.ServerResponse;
import com.netease.epay.sdk.util.ToastUtils;

import de.greenrobot.event.EventBus;

class ValidatePwdListener extends IOnResponseListener {
    final CheckPwdBaseFragment fragment;

    ValidatePwdListener(CheckPwdBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void response(String resp) {
        ServerResponse sr = new ServerResponse(resp);
        if (sr.isSuccess()) {
            // The state-loss variant lets the dismissal go through even when the reply arrives
            // after the activity has saved its state.
            fragment.dismissAllowingStateLoss();
            // bizType 决定密码校验通过后的后续流程
            if (fragment.bizType == 1) {
                new QuickPayHandler().startPay(fragment.quickPayId);
            } else if (fragment.bizType == 2) {
                EventBus.getDefault().post(new ResultEvent(3, 101));
            } else if (fragment.bizType == 3) {
                EventBus.getDefault().post(new ResultEvent(3, 102));
            }
        } else {
            // Codes 060006 and 060007 both get the two-button dialog; every other failure code
            // only shows its message.
            if ("060006".equals(sr.code)) {
                fragment.showTwoButtonDialog(sr, fragment.getActivity());
            } else if ("060007".equals(sr.code)){
                fragment.showTwoButtonDialog(sr, fragment.getActivity());
            } else {
                ToastUtils.show(fragment.getActivity(), sr.message);
            }
            fragment.dismissLoading();
            fragment.onValidateFailed();
        }
    }

}
