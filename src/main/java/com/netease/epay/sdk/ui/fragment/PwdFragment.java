/*
 * Full-password screen: the base inflates getLayoutId's layout, this class wires the confirm
 * button to validatePwd with the field's text, and after a rejected password the base calls
 * onValidateFailed.
 */
package com.netease.epay.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.R;

/**
 * The full payment password: it is checked when the confirm button is tapped.
 */
public class PwdFragment extends CheckPwdBaseFragment {
    EditText etPwd;

    @Override
    int getLayoutId() {
        return R.layout.epaysdk_frag_pwd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        etPwd = v.findViewById(R.id.et_pwd);
        v.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btn) {
                // The text is sent as typed, even when empty; the tests expect the server's
                // message as a toast for an empty one.
                validatePwd(etPwd.getText().toString());
            }
        });
        return v;
    }

    @Override
    void onValidateFailed() {
        // Clears the field so the user retypes the whole password.
        etPwd.setText("");
    }
}
