/*
 * Gives subclasses one non-cancellable ProgressDialog at a time: showLoading replaces any open
 * one, dismissLoading closes it, and onDestroyView closes it as the fragment's view goes.
 */
package com.netease.epay.sdk.ui.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;

/**
 * The base of the SDK's dialog screens: a progress indicator over the fragment while a request
 * runs. The fragment's own dismissal ends it too.
 */
public class BaseDialogFragment extends DialogFragment {
    private ProgressDialog loading;

    public void showLoading(String msg) {
        // Closing the previous dialog first keeps a second call from leaving an orphan dialog on
        // screen.
        dismissLoading();
        loading = new ProgressDialog(getActivity());
        loading.setMessage(msg);
        // Not cancellable, so back does not close it; only dismissLoading or the fragment's
        // teardown does.
        loading.setCancelable(false);
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }
}
