/*
 * Dialog fragment that builds an AlertDialog from its arguments; create packs code, message and
 * from into a Bundle, and onCreateDialog reads the message from it.
 */
package com.netease.epay.sdk.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with two buttons, each of which closes it. The server's code and the calling screen
 * (from) go into its arguments.
 */
public class TwoButtonDialog extends DialogFragment {
    static final String CODE = "TwoButtonDialog_code";
    static final String MESSAGE = "TwoButtonDialog_message";
    static final String FROM = "TwoButtonDialog_from";

    public static TwoButtonDialog create(String code, String message, String from) {
        TwoButtonDialog dialog = new TwoButtonDialog();
        // Kept in arguments rather than fields, so the values come back when the framework
        // recreates the fragment.
        Bundle bdl = new Bundle();
        bdl.putString(CODE, code);
        bdl.putString(MESSAGE, message);
        bdl.putString(FROM, from);
        dialog.setArguments(bdl);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons have null listeners, so a tap just dismisses the dialog and nothing else
        // runs.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString(MESSAGE))
                .setNegativeButton("取消", null)
                .setPositiveButton("重新输入", null)
                .create();
    }
}
