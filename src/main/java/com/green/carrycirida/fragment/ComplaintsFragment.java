/*
 * Lets the user report a problem with an order. It loads preset complaint reasons from the server,
 * shows them in a single-choice list with a free-text field in the list footer, and posts the
 * chosen reason id or the typed text for the order passed in the arguments. The order must arrive
 * under "key_feed_order" before onCreate runs. The list is filled once the view exists, and the
 * commit button sends only when an order is present. Picking a reason clears the typed text, and
 * typing non-blank text clears the picked reason, so normally only one of the two is set when
 * sending.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.adapter.BaseAdapter;
import com.green.carrycirida.api.OrderApi;
import com.green.data.Complaint;
import com.green.data.HttpJSONErrorCode;
import com.green.data.Order;
import com.green.utils.IntentUtils;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.AddUserArguRequest;
import com.green.volley.request.FindUserArguRequest;
import com.green.volley.request.LitchiResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {

    private Button mBtnCommit;
    private ListView mListView;
    private EditText mCustom;
    private ComplaintAdapter mAdapter;
    /**
     * Order being complained about; it stays null when the argument is missing, and commit then
     * sends nothing.
     */
    private Order mOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resizes the window when the soft keyboard opens, so the footer text field and the commit
        // button can stay in view.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (getArguments() != null && getArguments().containsKey("key_feed_order")) {
            mOrder = (Order) getArguments().getSerializable("key_feed_order");
        } else {
            // Without an order, a debug build (LogUtil.isDebug() true) only shows a toast and
            // keeps the screen open, while other builds close the activity.
            if (LogUtil.isDebug()) {
                ToastUtil.showMessage("需要传入order对象");
            } else {
                mActivity.finish();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complaints, container, false);
        mListView = (ListView) rootView.findViewById(R.id.lv_complaints_list);
        // The custom-text field sits in a footer row, so it scrolls below the last reason instead
        // of being fixed on screen.
        View footer = inflater.inflate(R.layout.view_complaints_custom, null);
        mListView.addFooterView(footer);
        mAdapter = new ComplaintAdapter(mActivity);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        mCustom = (EditText) footer.findViewById(R.id.et_complaints_custom);
        mCustom.addTextChangedListener(this);

        mBtnCommit = (Button) rootView.findViewById(R.id.btn_complaints_commit);
        mBtnCommit.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    private void initData() {

        // The loading indicator is hidden again in each of the three callbacks, whatever the
        // outcome.
        showLoading(true);

        new FindUserArguRequest(new LitchiResponseListener() {
            @Override
            public void onResponse(String json) {
                showLoading(false);
                try {
                    JSONObject jObject = new JSONObject(json);
                    // Only a success code with a non-empty "data" array fills the list; otherwise
                    // the list stays empty. Missing fields fall back to 0 or an empty string
                    // through optInt and optString.
                    if (jObject.optInt("code") == HttpJSONErrorCode.sSuccess) {
                        JSONArray jArray = jObject.getJSONArray("data");
                        if (jArray != null && jArray.length() > 0) {
                            List<Complaint> data = new ArrayList<>();

                            Complaint complaint;

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject obj = jArray.getJSONObject(i);
                                complaint = new Complaint();
                                complaint.setEnabled(obj.optInt("enabled"));
                                complaint.setId(obj.optInt("id"));
                                complaint.setName(obj.optString("name"));
                                complaint.setTimes(obj.optInt("times"));
                                data.add(complaint);
                            }

                            mAdapter.addAll(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {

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
        }).sendRequst(false);
    }


    @Override
    public void setTitleInfo(View titleRootView) {
        ((TextView) titleRootView.findViewById(R.id.label_title)).setText(R.string.complaints);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selects only the tapped reason, then clears the custom text. Clearing fires
        // onTextChanged with blank text, which leaves the new selection in place.
        singleCheck(position);
        mCustom.setText("");
    }

    /**
     * Marks the item at position as selected and every other item as not; a position matching no
     * item, such as -1, clears all selections.
     */
    private void singleCheck(int position) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Complaint item = mAdapter.getData().get(i);
            item.setSelect(i == position);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_complaints_commit) {
            String ids = getComplaintIds();
            String custom = mCustom.getText().toString().trim();

            // Nothing is sent when no reason is picked and the trimmed custom text is blank.
            if (TextUtils.isEmpty(ids) && TextUtils.isEmpty(custom)) {
                ToastUtil.showMessage(R.string.complaints_empty);
            } else if (mOrder != null) {
                // With only custom text, the fixed id 999 is sent as the reason id.
                if (TextUtils.isEmpty(ids)) {
                    ids = "999";
                }
                AddUserArguRequest request = new AddUserArguRequest(mOrder.getRuid(), ids, mOrder.getCarryOrderId(), mListener);

                if (!TextUtils.isEmpty(custom)) {
                    // The custom text is added to the request only when it is non-blank.
                    request.append(custom);
                }
                request.sendRequst(true);
                showLoading(true);
            }

        }
    }

    /**
     * Joins the ids of the selected items with commas and drops the trailing comma: selected ids 3
     * and 7 give "3,7," and then "3,7". Returns null when nothing is selected or the adapter has
     * no data list, and the caller treats null as empty.
     */
    private String getComplaintIds() {
        String s = null;
        if (mAdapter.getData() != null) {
            StringBuilder sb = new StringBuilder();
            for (Complaint c : mAdapter.getData()) {
                if (c.isSelect()) {
                    sb.append(c.getId());
                    sb.append(",");
                }
            }
            if (sb.toString().length() > 0) {
                s = sb.toString().substring(0, sb.toString().length() - 1);
            }

        }
        return s;
    }

    private LitchiResponseListener mListener = new LitchiResponseListener() {
        @Override
        public void onResponse(String json) {
            showLoading(false);
            try {
                JSONObject jObject = new JSONObject(json);
                if (jObject.optInt("code") == HttpJSONErrorCode.sSuccess) {
                    // On success, sDialogComplaintsSuccess is shown for the order, the app returns
                    // to the welcome screen, and RESULT_OK is set. Any other code only hides the
                    // loading indicator.
                    OrderApi.getInstance().showDialog(OrderApi.sDialogComplaintsSuccess, mOrder);
                    IntentUtils.backToWelcome(mActivity);
                    mActivity.setResult(Activity.RESULT_OK, new Intent());
                }

            } catch (JSONException e) {
                // A body that is not JSON only logs the stack trace; the loading indicator has
                // already been hidden.
                e.printStackTrace();
            }
        }

        // Server-reported and network failures both hide the loading indicator and show the
        // generic error message, leaving the screen open.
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
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Typing any non-blank text deselects every reason, so a typed complaint replaces a picked
     * one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().trim().length() > 0) {
            singleCheck(-1);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Draws each reason as a row with its name and a check image whose selected state follows the
     * item's select flag.
     */
    class ComplaintAdapter extends com.green.carrycirida.adapter.BaseAdapter<Complaint> {

        public ComplaintAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their views are cached in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_cancel_item, parent, false);
                holder.reason = (TextView) convertView.findViewById(R.id.tv_cancel_reason);
                holder.check = (ImageView) convertView.findViewById(R.id.iv_cancel_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Complaint item = getItem(position);
            holder.reason.setText(item.getName());
            // Setting the state on every bind keeps a recycled row from showing the check of the
            // item it held before.
            holder.check.setSelected(item.isSelect());

            return convertView;
        }

        class ViewHolder {
            TextView reason;
            ImageView check;
        }
    }

}
