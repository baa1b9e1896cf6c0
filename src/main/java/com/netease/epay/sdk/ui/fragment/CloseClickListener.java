/*
 * Forwards a click on the close control to the owning password fragment's onCloseClick, passing
 * the clicked view.
 */
package com.netease.epay.sdk.ui.fragment;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final CheckPwdBaseFragment fragment;

    CloseClickListener(CheckPwdBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onCloseClick(v);
    }
}
