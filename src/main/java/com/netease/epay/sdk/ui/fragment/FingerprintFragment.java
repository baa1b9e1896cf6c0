/*
 * Shows the fingerprint-pay prompt as a dialog: the open button shows loading and POSTs to
 * open_fingerprint.htm, whose answer FingerprintOpenListener handles; the close control goes to
 * FingerprintClickListener; cancelling the dialog goes to FingerprintCallback. The tests expect
 * every path to end with the fragment removed and one TYPE_FINGERPRINT event posted.
 */
package com.netease.epay.sdk.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.R;
import com.netease.epay.sdk.event.ResultEvent;
import com.netease.epay.sdk.net.BaseRequest;

import de.greenrobot.event.EventBus;

/**
 * Offers to open fingerprint payment. However it ends, the app gets a ResultEvent of type
 * TYPE_FINGERPRINT that tells whether fingerprint payment was opened.
 */
public class FingerprintFragment extends BaseDialogFragment {

    /**
     * Ends the prompt. notOpened is true when it ended without opening fingerprint payment
     * (skipped, cancelled or refused), false when it opened it.
     */
    static void endPrompt(FingerprintFragment fragment, boolean notOpened) {
        // dismissAllowingStateLoss still works when a network response arrives after the activity
        // has saved its state; a dismiss does not call onCancel, so ending here does not run the
        // cancel path again.
        fragment.dismissAllowingStateLoss();
        EventBus.getDefault().post(new ResultEvent(ResultEvent.TYPE_FINGERPRINT,
                notOpened ? ResultEvent.CODE_FAIL : ResultEvent.CODE_SUCCESS));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_fingerprint, null);
        ((TextView) v.findViewById(R.id.tv_frag_title_x)).setText("开通指纹支付");
        v.findViewById(R.id.iv_frag_close_c).setOnClickListener(new FingerprintClickListener(this));
        v.findViewById(R.id.btn_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                // An empty message; the open request carries no parameters.
                showLoading("");
                new BaseRequest(true).startRequest("open_fingerprint.htm", new FingerprintOpenListener(FingerprintFragment.this));
            }
        });
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs when the dialog is cancelled, as by back, not when it is dismissed, so the
        // cancel path reports through the callback once.
        new FingerprintCallback(this).onAction();
    }
}
