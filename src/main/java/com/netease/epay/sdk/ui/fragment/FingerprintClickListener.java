/*
 * Click handler that ends the held fragment's fingerprint prompt with true, the same call
 * FingerprintCallback makes.
 */
package com.netease.epay.sdk.ui.fragment;

import android.view.View;

class FingerprintClickListener implements View.OnClickListener {
    final FingerprintFragment fragment;

    FingerprintClickListener(FingerprintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        FingerprintFragment.endPrompt(fragment,true);
    }
}
