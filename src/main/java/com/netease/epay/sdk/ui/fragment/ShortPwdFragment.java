/*
 * Six-digit password screen on the base's layout: a TextWatcher passes the text to validatePwd,
 * and after a rejection the base calls onValidateFailed, which empties the field.
 */
package com.netease.epay.sdk.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.epay.sdk.R;

/**
 * The six-digit payment password: it is checked as soon as the sixth digit is in.
 */
public class ShortPwdFragment extends CheckPwdBaseFragment {
    EditText etPwd;

    @Override
    int getLayoutId() {
        return R.layout.epaysdk_frag_short_pwd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        etPwd = v.findViewById(R.id.et_pwd);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly six characters start a check, whether typed one by one or set at
                // once as the tests do; at five nothing happens, and a seventh character starts no
                // new check.
                if (s.length() == 6) {
                    validatePwd(s.toString());
                }
            }
        });
        return v;
    }

    @Override
    void onValidateFailed() {
        // Setting "" calls afterTextChanged again with length 0, which starts no check, so
        // clearing cannot loop.
        etPwd.setText("");
    }
}
