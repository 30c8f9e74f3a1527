/*
 * Shows a custom-amount dialog with a money field and a confirm button. A valid amount is
 * formatted into a label and passed to the IWheelConfirmListener, then the dialog closes. The
 * dialog is built once in the constructor through LitchiDialog.Builder; show only displays it, and
 * release drops the references.
 */
package com.green.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.green.carrycirida.R;
import com.green.holder.IWheelConfirmListener;
import com.green.utils.ToastUtil;
import com.green.view.dialog.LitchiDialog;

public class DepositDiyDialog implements View.OnClickListener {

    public DepositDiyDialog(Context context, IWheelConfirmListener l) {
        mIWheelConfirmListener = l;
        mContext = context;
        init();
    }

    Context mContext;
    Dialog dialog;
    View mBtnConfirm;
    EditText mEditInputMoney;
    IWheelConfirmListener mIWheelConfirmListener;

    public void init() {
        LitchiDialog.Builder builder = new LitchiDialog.Builder(mContext);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mInflater.inflate(R.layout.layout_deposit_diy, null);
        builder.setContentView(contentView);

        mBtnConfirm = contentView.findViewById(R.id.btn_confirm);
        // The confirm button is the only view wired to onClick, so onClick needs no id check.
        mBtnConfirm.setOnClickListener(this);
        mEditInputMoney = (EditText) contentView.findViewById(R.id.et_input_money);
        dialog = builder.create();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }

    }

    public void release() {
        mContext = null;
        // The dialog is dismissed and nulled only when it is showing; otherwise the reference is
        // kept.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        mIWheelConfirmListener = null;
    }

    @Override
    public void onClick(View v) {

        // btn confirm ok
        String inputMoneyText = mEditInputMoney.getText().toString();
        // Empty input and unparseable input give the same invalid-amount message.
        if (TextUtils.isEmpty(inputMoneyText)) {
            ToastUtil.showMessage(R.string.label_input_invail_money);
            return;
        }

        // Negative values pass the check below.
        float inputNum;
        try {
            inputNum = Float.parseFloat(inputMoneyText);
        } catch (NumberFormatException e) {
            ToastUtil.showMessage(R.string.label_input_invail_money);
            return;
        }

        // The upper limit is inclusive: 9999 passes and 9999.01 is rejected.
        if (inputNum > 9999) {
            ToastUtil.showMessage(R.string.label_input_money_too_much);
            return;
        }


        StringBuilder moneyText = new StringBuilder();
        moneyText.append(mContext.getString(R.string.diy));
        moneyText.append("(");
        // Float concatenation always adds a decimal part. For example, input "50" becomes "50.0"
        // inside the parentheses.
        moneyText.append(inputNum + "");
        moneyText.append(mContext.getString(R.string.cny));
        moneyText.append(")");

        if (mIWheelConfirmListener != null) {
            mIWheelConfirmListener.onOk(moneyText.toString());
        }
        // The dialog closes only after a valid amount has been passed on; an invalid amount leaves
        // it open for correction.
        dialog.dismiss();
    }

}
