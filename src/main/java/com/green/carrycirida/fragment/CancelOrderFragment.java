/*
 * Lets the user cancel an order by choosing one server-supplied reason or typing their own, then
 * posting the cancellation. onCreate takes the order from the arguments, onCreateView builds a
 * reason list with a text box as its footer, and onViewCreated fetches the reasons into the
 * adapter. Choosing a row and typing text exclude each other through the shared reasonObject field
 * and each CancelOrder's select flag. The commit button validates the input and sends
 * OrderCancelRequest; on success the host activity gets RESULT_OK and finishes.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.adapter.BaseAdapter;
import com.green.data.CancelOrder;
import com.green.data.HttpJSONErrorCode;
import com.green.data.Order;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.CancelReasonRequest;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderCancelRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取消订单
 */
public class CancelOrderFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    private static final String TAG = CancelOrderFragment.class.getSimpleName();

    /**
     * Order to cancel, read from the "key_feed_order" argument and handed unchanged to
     * OrderCancelRequest.
     */
    private Order mOrder;
    private CancelAdapter mAdapter;
    private Button mBtnCommit;
    private EditText mEditText;
    /**
     * Footer that holds the free-text reason box, placed below the reason rows.
     */
    private ViewGroup mLayoutEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the order argument, debug builds only show a toast and go on with mOrder null,
        // while other builds close the host activity.
        if (getArguments() != null && getArguments().containsKey("key_feed_order")) {
            mOrder = (Order) getArguments().getSerializable("key_feed_order");
        } else {
            if (LogUtil.isDebug()) {
                ToastUtil.showMessage("需要传入order对象");
            } else {
                mActivity.finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mRootView = inflater.inflate(R.layout.fragment_cancel_order, container, false);

        // Inflated with a null parent because addFooterView attaches it to the list itself.
        mLayoutEt = (ViewGroup) inflater.inflate(R.layout.layout_footer_et, null);
        mEditText = (EditText) mLayoutEt.findViewById(R.id.et_desc);
        mEditText.addTextChangedListener(this);

        mListView = (ListView) mRootView.findViewById(R.id.lv_cancel_list);
        // Added before setAdapter, which older Android versions require for list footers.
        mListView.addFooterView(mLayoutEt);

        mAdapter = new CancelAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mBtnCommit = (Button) mRootView.findViewById(R.id.btn_cancel_commit);
        mBtnCommit.setOnClickListener(this);

        return mRootView;
    }

    private ListView mListView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is started and the loading indicator shown; each path of listener hides the
        // indicator again.
        new CancelReasonRequest(listener).sendRequst(false);
        showLoading(true);
    }

    /**
     * Fills the adapter from the "configDatas" array of a successful reply, turning each item's
     * "id", "value" and "key" into a CancelOrder's id, content and key. A reply without returnCode
     * reads as 0.
     */
    LitchiResponseListener listener = new LitchiResponseListener() {
        @Override
        public void onResponse(String json) {

            JSONObject jObject;
            try {
                jObject = new JSONObject(json);
                final int code = jObject.optInt("returnCode", 0);
                if (code == HttpJSONErrorCode.sSuccess) {

                    // getJSONArray throws when the array is absent, which lands in the catch below
                    // and only hides the indicator.
                    JSONArray jArray = jObject.getJSONArray("configDatas");
                    // An empty array leaves the list unchanged, so only the footer text box is
                    // offered.
                    if (jArray != null && jArray.length() > 0) {

                        List<CancelOrder> list = new ArrayList<>(jArray.length());

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);

                            CancelOrder reason = new CancelOrder();
                            reason.setId(jsonObject.optInt("id"));
                            reason.setContent(jsonObject.optString("value"));
                            reason.setKey(jsonObject.optString("key"));

                            list.add(reason);
                        }
                        mAdapter.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Also reached for non-success codes, so the indicator never stays up after a
                // parsed reply.
                showLoading(false);
            } catch (JSONException e) {
                e.printStackTrace();
                showLoading(false);
            }
        }

        @Override
        public void onLitchiError(int action, Object tag) {
            showLoading(false);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            showLoading(false);
        }
    };

    @Override
    public void setTitleInfo(View titleRootView) {
        TextView title = (TextView) titleRootView.findViewById(R.id.label_title);
        title.setText(R.string.cancel_order);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_commit:
                doCommoit();
                break;
        }
    }

    /**
     * Checks run in order: text longer than 300 characters after trimming is rejected first, then
     * a submit with neither a chosen row nor text. For example 301 typed characters give the
     * too-much toast. Otherwise the request carries the chosen row's key and content, or the fixed
     * pair "999" and a single space when no row is chosen, plus the typed text through appendMsg
     * when there is any.
     */
    private void doCommoit() {
        String userInputReason = mEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(userInputReason) && userInputReason.length() > 300) {
            ToastUtil.showMessage(R.string.label_toast_input_too_much);
        } else if (reasonObject == null && userInputReason.length() == 0) {
            ToastUtil.showMessage(R.string.cancel_empty);
        } else {
            showLoading(true);
            // Only a returnCode equal to sSuccess closes the screen with RESULT_OK; any other
            // code, an unparsable body or a network error shows the generic error toast and leaves
            // the user here to try again.
            OrderCancelRequest request = new OrderCancelRequest(mOrder, new LitchiResponseListener() {
                @Override
                public void onResponse(String json) {
                    try {
                        // Hidden before parsing, so the indicator is also cleared when the body is
                        // not valid JSON.
                        showLoading(false);
                        if (HttpJSONErrorCode.sSuccess == new JSONObject(json).optInt("returnCode")) {
                            mActivity.setResult(Activity.RESULT_OK, new Intent());
                            mActivity.finish();
                        } else {
                            ToastUtil.showMessage(R.string.error_message);
                        }
                    } catch (JSONException e) {
                        ToastUtil.showMessage(R.string.error_message);
                    }
                }

                @Override
                public void onLitchiError(int action, Object tag) {
                    showLoading(false);
                    ToastUtil.showMessage(R.string.error_message);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showLoading(false);
                    ToastUtil.showMessage(R.string.error_message);
                }
            });
            if (reasonObject != null) {
                request.appendParams(reasonObject.getKey(), reasonObject.getContent());
            } else {
                request.appendParams("999", " ");
            }
            if (!TextUtils.isEmpty(userInputReason)) {
                request.appendMsg(userInputReason);
            }
            request.sendRequst(true);
        }
    }

    /**
     * Marks the tapped row, stores it as the reason and clears the text box. Clearing runs last
     * and the resulting empty text fails onTextChanged's check, so the new selection survives it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        changeSelected(position);
        reasonObject = mAdapter.getItem(position);
        mEditText.setText("");
    }

    /**
     * Chosen reason row, or null when none is chosen or non-blank text has been typed since.
     */
    CancelOrder reasonObject;

    /**
     * Sets the select flag on the row at position and clears it on every other row; -1 matches no
     * row and so clears all selections.
     */
    private void changeSelected(int position) {
        List<CancelOrder> list = mAdapter.getData();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(i == position);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only non-blank text drops the row selection, so typing spaces or the clearing done in
        // onItemClick keeps it.
        if (s.toString().trim().length() > 0) {
            changeSelected(-1);
            reasonObject = null;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Binds each reason's content to the row text and its select flag to the check image's
     * selected state; recycled rows reuse the ViewHolder kept in the view tag.
     */
    class CancelAdapter extends BaseAdapter<CancelOrder> {

        public CancelAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_cancel_item, parent, false);
                holder.reason = (TextView) convertView.findViewById(R.id.tv_cancel_reason);
                holder.check = (ImageView) convertView.findViewById(R.id.iv_cancel_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CancelOrder cancel = getItem(position);
            holder.reason.setText(cancel.getContent());
            holder.check.setSelected(cancel.isSelect());

            return convertView;
        }

        class ViewHolder {
            TextView reason;
            ImageView check;
        }
    }
}
