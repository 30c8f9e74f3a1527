/*
 * Shows the user's balance and starts a withdrawal. The amount comes from the shared
 * WelcomeMenuFragment.sLitchiBalance, and a BalanceRequest fetches it only when that value is
 * negative, writing the result back to the shared field. The withdraw button checks that the
 * WeChat app is installed and that the balance is at least 1. It then asks WxOAuthManager whether
 * a stored token is usable: if so it opens the withdrawal page, otherwise it starts WeChat
 * authorization and opens that page once authorization reports back.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.wxapi.WXTools;
import com.green.carrycirida.wxapi.WxOAuthManager;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.BalanceRequest;
import com.green.volley.request.LitchiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额
 */
public class BalanceFragment extends BaseFragment {
    private View mBtnToFetchMoney;
    private TextView mTextViewBalanceNum;

    /**
     * Copied from the shared balance in onCreate; a negative value means the balance is not known
     * yet.
     */
    private int mBalanceValue;

    WxOAuthManager.WeixinTokenInfo mWeixinTokenInfo;
    private WxOAuthManager mWxOAuthManager;

    public BalanceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxOAuthManager = WxOAuthManager.getInstance();
        mBalanceValue = WelcomeMenuFragment.sLitchiBalance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_balance, null);
        initView();
        initBalance();
        return mRootView;
    }

    private void initBalance() {
        // Zero or more shows the cached amount at once, e.g. 5 is formatted through rmb_s without
        // a network call.
        if(mBalanceValue >= 0){
            mTextViewBalanceNum.setText(mActivity.getString(R.string.rmb_s,mBalanceValue));
        }else {
            new BalanceRequest(new LitchiResponseListener() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt yields 0 when amount is absent, but a missing userAccount object
                        // throws; the exception is only printed and the label stays unchanged.
                        WelcomeMenuFragment.sLitchiBalance = json.getJSONObject("userAccount").optInt("amount");
                        mBalanceValue = WelcomeMenuFragment.sLitchiBalance;
                        mTextViewBalanceNum.setText(mActivity.getString(R.string.money,mBalanceValue));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Both failure callbacks are empty, so on error the label keeps its layout text
                // and mBalanceValue stays negative.
                @Override
                public void onLitchiError(int errorResult, Object arg) {
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }).sendRequst(false);
        }
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        TextView titleText = (TextView) titleRootView.findViewById(R.id.label_title);
        titleText.setText(R.string.balance);
    }

    private void initView() {
        mBtnToFetchMoney = mRootView.findViewById(R.id.btn_fetch_money);
        mTextViewBalanceNum = (TextView) mRootView.findViewById(R.id.tv_balance_num);
        mBtnToFetchMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!WXTools.getInstance().getIWXAPI().isWXAppInstalled()){
                    ToastUtil.showMessage(R.string.label_wx_not_install);
                    return;
                }
                // A balance that is still unknown (negative) or zero is rejected here as well.
                if(mBalanceValue < 1){
                    ToastUtil.showMessage(R.string.label_no_balance);
                    return;
                }
                // The overlay covers the screen while the token check runs; both callbacks below
                // hide it before navigating.
                showLoading(true);
                mWxOAuthManager.isTokenUseful(new WxOAuthManager.WxTokenListener() {
                    @Override
                    public void onTokenChecked(boolean use) {
                        showLoading(false);
                        if(use){
                            //去提现页面
                            jumpToFetchMoney();
                        }else{
                            //去微信授权申请Token
                            jumpToWxApply();
                        }
                    }

                    // An interrupted check is treated like an unusable token and falls back to
                    // authorization.
                    @Override
                    public void onCheckInterupt() {
                        showLoading(false);
                        jumpToWxApply();
                    }
                });
            }
        });
    }


    private void jumpToFetchMoney() {
        CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdBalanceFetch);
    }

    /**
     * The listener is registered before the login code is requested, so it is in place for the
     * answer; any authorization result, whatever token it carries, leads to the withdrawal page.
     */
    private void jumpToWxApply() {
        WXTools.getInstance().registerWxOAuthListener(new WXTools.IWXOAuthListener() {
            @Override
            public void onWxOAuthResult(WxOAuthManager.WeixinTokenInfo weixinToken) {
                jumpToFetchMoney();
            }
        });
        WXTools.getInstance().requestLoginCode();
        ToastUtil.showMessage(R.string.label_wait_for_wxapply);
    }
}
