/*
 * Collects a feedback message and posts it to the server, closing the screen on success. The
 * button click checks the text, shows the loading indicator and sends the request. The shared
 * listener hides the indicator in each callback and uses the response code to decide whether to
 * close.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.FeedbackRequest;
import com.green.volley.request.LitchiResponseListener;

import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_feedback;
    private Button btn_feedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_feedback, null);

        initView(); // 初始化界面
        return mRootView;
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        ((TextView) titleRootView.findViewById(R.id.label_title)).setText(R.string.recommond_and_feedback);
    }

    private void initView() {
        btn_feedback = (Button) mRootView.findViewById(R.id.btn_feedback);
        et_feedback = (EditText) mRootView.findViewById(R.id.et_feedback);
        btn_feedback.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_feedback:
                // The text is not trimmed, so only a fully empty field is refused here; anything
                // over 1500 characters is refused before sending.
                String content = et_feedback.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showMessage(R.string.label_some_advertise);
                } else if (content.length() > 1500) {
                    ToastUtil.showMessage(R.string.feedback_content_big);
                } else {
                    showLoading(true);
                    new FeedbackRequest(content, mLitchiResponseListener).sendRequst(true);
                }
                break;
            default:
                break;
        }
    }

    private LitchiResponseListener mLitchiResponseListener = new LitchiResponseListener() {

        @Override
        public void onResponse(String strJson) {
            showLoading(false);
            try {
                JSONObject jsonObj = new JSONObject(strJson);
                // getString turns a numeric code into text, so both 100 and "100" match below. A
                // missing code throws, and the exception is caught and logged, leaving the screen
                // open with no message.
                String code = jsonObj.getString("code");
                if (TextUtils.equals(code, "100")) {
                    ToastUtil.showMessage(R.string.feedback_success);
                    mActivity.finish();
                } else {
                    ToastUtil.showMessage(R.string.feedback_error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Failures only hide the loading indicator; no message is shown, and the typed text stays
        // for another try.
        @Override
        public void onLitchiError(int action, Object tag) {
            showLoading(false);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            showLoading(false);
        }
    };

}
