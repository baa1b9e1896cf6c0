/*
 * Action callback that ends the held fragment's fingerprint prompt, passing true just as
 * FingerprintClickListener does.
 */
package com.netease.epay.sdk.ui.fragment;

import com.netease.epay.sdk.util.ActionCallback;

class FingerprintCallback implements ActionCallback {
    final FingerprintFragment fragment;

    FingerprintCallback(FingerprintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        FingerprintFragment.endPrompt(fragment,true);
    }
}
