/*
 * Withdraws part of the user's in-app balance. The amount field's hint shows the balance held in
 * WelcomeMenuFragment.sLitchiBalance, and the button checks the entered amount against that
 * balance before sending a withdrawal request. initView must look up the views before initData
 * attaches the click handler, which is why onViewCreated calls them in that order. A parsed server
 * response closes the screen, while failures keep it open.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.data.HttpJSONErrorCode;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.FetchMoneyRequest;
import com.green.volley.request.LitchiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */

public class FetchMoneyFragment extends BaseFragment {
    EditText etAmount;
    TextView mBtnNext;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_balance_fetch, null);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public void initView() {
        etAmount = (EditText) mRootView.findViewById(R.id.et_amount);
        mBtnNext = (TextView) mRootView.findViewById(R.id.btn_fetch_money);
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        ((TextView) titleRootView.findViewById(R.id.label_title)).setText(R.string.balance_fetch);
    }

    private void initData() {
        // The balance is read from a static field when the view is created, so the hint shows
        // whatever value was stored there last.
        etAmount.setHint(mActivity.getString(R.string.label_balance_in_app) + WelcomeMenuFragment.sLitchiBalance);
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = etAmount.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    ToastUtil.showMessage(R.string.label_invail_amount);
                } else {
                    // The field is parsed as a float; input that cannot be parsed is refused.
                    float damount;
                    try {
                        damount = Float.parseFloat(amount);
                    } catch (NumberFormatException e) {
                        damount = -1;
                    }
                    // Amounts of zero or less, or above the balance, are refused; equal to the
                    // balance is allowed.
                    if (damount <= 0 || damount > WelcomeMenuFragment.sLitchiBalance) {
                        ToastUtil.showMessage(R.string.label_invail_amount);
                    } else {
                        // For example, with a balance of 50, "50" is sent, while "50.5", "0" and
                        // "abc" are refused.
                        ToastUtil.showMessage(R.string.label_money_fetching);
                        showLoading(true);
                        new FetchMoneyRequest("", damount, new LitchiResponseListener() {
                            @Override
                            public void onResponse(String json) {
                                try {
                                    // The indicator is hidden before parsing, so it is gone even
                                    // when the body is not JSON; in that case the screen stays
                                    // open with no message.
                                    showLoading(false);
                                    JSONObject jsonObject = new JSONObject(json);
                                    // This response uses "returnCode", not "code". The screen
                                    // closes after any parsed response, with the success toast
                                    // only for 100.
                                    if (HttpJSONErrorCode.sSuccess == jsonObject.optInt("returnCode")) {
                                        ToastUtil.showMessage(R.string.label_fetch_money_success);
                                    } else {
                                        ToastUtil.showMessage(R.string.label_fetch_money_error);
                                    }
                                    mActivity.finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Server-reported errors show the failure message and keep the screen
                            // open for another try.
                            @Override
                            public void onLitchiError(int action, Object tag) {
                                ToastUtil.showMessage(R.string.label_fetch_money_error);
                                showLoading(false);
                            }

                            // Network failures only hide the indicator and show no message.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                showLoading(false);
                            }
                        }).sendRequst(true);
                    }
                }
            }
        });
    }

}
