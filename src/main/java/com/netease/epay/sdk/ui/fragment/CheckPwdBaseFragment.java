/*
 * Base for the payment-password dialog. newInstance picks the subclass and packs the quick-pay id
 * and business type as arguments, and onCreate reads them back. onCreateView builds the view from
 * the subclass layout. A subclass calls validatePwd, which shows a loading state and posts the
 * password to the server. ValidatePwdListener then reads bizType and quickPayId from this fragment
 * to choose the next step, or calls onValidateFailed.
 */
package com.netease.epay.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.R;
import com.netease.epay.sdk.net.BaseRequest;
import com.netease.epay.sdk.net.ServerResponse;

/**
 * 此类为支付密码输入框基类
 */
public abstract class CheckPwdBaseFragment extends BaseDialogFragment {
    public static final String QUICKPAY_ID = "WalletCheckPwdBaseFrag_quickPayId";
    public static final String QUICKPAY_TYPE = "WalletCheckPwdBaseFrag_bizType";
    /**
     * Both are set only in onCreate, and ValidatePwdListener reads them after a successful check.
     */
    String quickPayId;
    int bizType;

    public CheckPwdBaseFragment() {
    }

    /**
     * Returns null for any payType other than "shortPwd" or "pwd", so callers must check the
     * result before showing it.
     */
    public static CheckPwdBaseFragment newInstance(String payType, String quickPayId, int bizType) {
        CheckPwdBaseFragment frag = null;
        if ("shortPwd".equals(payType))
            frag = new ShortPwdFragment();
        else if ("pwd".equals(payType))
            frag = new PwdFragment();

        if (frag != null) {
            Bundle bdl = new Bundle();
            bdl.putString(QUICKPAY_ID, quickPayId);
            bdl.putInt(QUICKPAY_TYPE, bizType);
            frag.setArguments(bdl);
        }

        return frag;

    }


    /**
     * Package-private so that subclasses can replace the default title.
     */
    String getTitle() {
        return "请输入支付密码";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, quickPayId stays null and bizType stays 0. A bizType of 0 matches no
        // branch in ValidatePwdListener, so a success then only dismisses.
        Bundle bdl = this.getArguments();
        if (bdl != null) {
            quickPayId = bdl.getString(QUICKPAY_ID);
            bizType = bdl.getInt(QUICKPAY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(getLayoutId(), null);

        TextView tvTitle = v.findViewById(R.id.tv_frag_title_x);
        if (tvTitle != null) {
            tvTitle.setText(getTitle());
        }
        // Every subclass layout must contain this close view; if findViewById returns null, this
        // call throws.
        v.findViewById(R.id.iv_frag_close_c).setOnClickListener(new CloseClickListener(this));
        
        return v;
    }

    abstract int getLayoutId();

    protected void validatePwd(String pwd) {

        BaseRequest req = new BaseRequest(true);

        req.addParam("password", pwd);

        // Loading stays up until ValidatePwdListener answers: a failure clears it, and a success
        // dismisses the whole dialog.
        showLoading("");

        req.startRequest("validate_pwd.htm",new ValidatePwdListener(this));
    }

    void onCloseClick(View btn) {
        dismiss();
    }

    void showTwoButtonDialog(ServerResponse resp, FragmentActivity activity) {
        TwoButtonDialog dialog = TwoButtonDialog.create(resp.code, resp.message, "wallet_verifyPwd");
        dialog.show(getFragmentManager(), "twoButtonMsg");
    }

    // 密码校验失败后由子类处理
    abstract void onValidateFailed();

}
