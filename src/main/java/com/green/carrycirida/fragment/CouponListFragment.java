/*
 * Shows the user's coupons in a pull-to-refresh list under a header that links to the usage rules.
 * The list is fetched when the view is created and again two seconds after each pull. Parsed
 * coupons replace the contents of mCouponList, which also backs the adapter, so one notify redraws
 * them. When the "isclick" argument is true, tapping a coupon with status 1 hands its id and
 * reward back to the calling activity and closes it. Tapping a coupon with another listed status
 * shows a message for that status instead.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.data.Coupon;
import com.green.utils.DateUtil;
import com.green.utils.ToastUtil;
import com.green.view.LitchiSwipeRefreshLayout;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.UserCouponRequst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    ListView mListView;
    CouponListAdapter mAdapter;
    /**
     * Backing list for the adapter. It is cleared and refilled in place and never replaced, so the
     * adapter always sees the current coupons.
     */
    private List<Coupon> mCouponList = new ArrayList<>();
    private boolean isRefresh = false;
    private LitchiSwipeRefreshLayout swipeLayout;

    private View mBtnRule;
    private TextView mTextSure;

    // true when opened for picking a coupon; items are then clickable
    private boolean isclick = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_coupon_list, null);

        Bundle bundle = getArguments();
        // Without arguments, or without the key, getBoolean returns false and the list stays
        // read-only.
        if(bundle != null) {
            isclick = bundle.getBoolean("isclick");
        }

        mListView = (ListView) mRootView.findViewById(R.id.coupon_list);
        swipeLayout = (LitchiSwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        // Inflated with the list as parent but not attached, so it takes its layout params from
        // the list; as a header it takes position 0 in item clicks.
        View header = LayoutInflater.from(mActivity).inflate(R.layout.view_coupon_header, mListView, false);
        mBtnRule = header.findViewById(R.id.label_rule);
        mListView.addHeaderView(header);

        initSwipeLayout();

        // Taps are handled only in picking mode.
        if(isclick) {
            mListView.setOnItemClickListener(this);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnRule.setOnClickListener(mRuleClickListener);

        getCouponList();

    }

    public View.OnClickListener mRuleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdCouponsUseRule);
        }
    };

    public View.OnClickListener mInviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private void initSwipeLayout() {
        swipeLayout.setOnRefreshCallback(new LitchiSwipeRefreshLayout.IRefreshCallback() {
            @Override
            public void onRefresh() {
                // The reload starts 2000 ms after the pull, on a Handler bound to the calling
                // thread's looper. The refresh spinner stops only when a response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCouponList();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        ((TextView) titleRootView.findViewById(R.id.label_title)).setText(R.string.coupon);
    }

    /**
     * Fetches the coupons and rebuilds the list. The adapter is created on the first response, not
     * in onCreateView, so the list has no adapter until then.
     */
    public void getCouponList() {
        new UserCouponRequst(new LitchiResponseListener() {
            @Override
            public void onResponse(String strjson) {
                List<Coupon> list = new ArrayList<>();
                try {
                    // A body that is not JSON throws here and leaves the parsed list empty.
                    JSONArray array = new JSONObject(strjson).optJSONArray("data");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject couponJSON = array.optJSONObject(i);
                            Coupon coupon = new Coupon();
                            coupon.parse(couponJSON);
                            list.add(coupon);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty or failed result keeps the coupons already shown instead of clearing
                // them.
                if (list != null && !list.isEmpty()) {
                    mCouponList.clear();
                    mCouponList.addAll(list);
                }
                // Created once, wrapping mCouponList itself, so later refreshes need only
                // notifyDataSetChanged.
                if (mAdapter == null) {
                    mAdapter = new CouponListAdapter(mActivity, mCouponList);
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                // Stops the pull spinner after every response, even one that brings no coupons.
                swipeLayout.endRefresh();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onLitchiError(int action, Object tag) {
                // Only sActionLoginFail shows a message. Other server errors and network errors
                // fail silently.
                if (action == LitchiResponseListener.sActionLoginFail) {
                    ToastUtil.showMessage(R.string.label_access_invaild);
                }
            }
        }).sendRequst(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position 0 is the list header
        int mPosition = position - 1;
        if (mPosition < 0) {
            return;
        }
        // The index is read from mCouponList, which matches the adapter's order because the
        // adapter wraps that same list; a tap on position 3 reads coupon index 2.
        final Coupon coupon = mCouponList.get(mPosition);
        final String reward = String.valueOf(coupon.getReward());
        final int couponId = coupon.getId();
        final int mStatus = coupon.getStatus();
        // Status 1 returns "couponId" as an int extra and "reward" as a string extra with
        // RESULT_OK, then closes the activity. Statuses 0 and 2 to 5 each show their own message
        // and keep the screen open, and any other status does nothing.
        if(mStatus == 1) {

            Intent intent = new Intent();
            intent.putExtra("couponId",couponId);
            intent.putExtra("reward",String.valueOf(reward));
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();

        }else if(mStatus == 2) {

            ToastUtil.showMessage(R.string.coupon_used);

        }else if(mStatus == 3) {

            ToastUtil.showMessage(R.string.coupon_expired);

        }else if(mStatus == 4) {

            ToastUtil.showMessage(R.string.coupon_lock);

        }else if(mStatus == 5) {

            ToastUtil.showMessage(R.string.coupon_use_lock);

        }else if(mStatus == 0) {

            ToastUtil.showMessage(R.string.coupon_noing);

        }


    }

    /**
     * Renders each coupon with its reward, its valid-until date and, while it is still valid, the
     * number of days left.
     */
    public class CouponListAdapter extends ArrayAdapter<Coupon> {

        LayoutInflater mInflater;
        /**
         * Row layout, passed to the ArrayAdapter constructor and inflated again in getView.
         */
        static final int mlayoutId = R.layout.layout_list_item_coupon;

        public CouponListAdapter(Context context,List<Coupon> couponList) {
            super(context,mlayoutId,couponList);
            mInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponListItemHolder couponListItemHolder;
            // Views are looked up once per inflated row and cached in the tag; recycled rows reuse
            // the holder.
            if (convertView == null) {
                convertView = mInflater.inflate(mlayoutId, null);
                couponListItemHolder = new CouponListItemHolder();
                couponListItemHolder.mTextViewAccount = (TextView) convertView.findViewById(R.id.label_account);
                couponListItemHolder.mTextCoupon = (TextView) convertView.findViewById(R.id.label_coupon);
                couponListItemHolder.mTextViewVaildDay = (TextView) convertView.findViewById(R.id.label_invaild_date);
                couponListItemHolder.mTextViewExpired = (TextView) convertView.findViewById(R.id.label_expired);
                couponListItemHolder.mLeftParent = (ViewGroup) convertView.findViewById(R.id.lay_coupon_left);
                couponListItemHolder.mRightParent = (ViewGroup) convertView.findViewById(R.id.lay_coupon_right);
                couponListItemHolder.mAllLinear = (LinearLayout) convertView.findViewById(R.id.lay_coupon_all);
                convertView.setTag(couponListItemHolder);
            } else {
                couponListItemHolder = (CouponListItemHolder) convertView.getTag();
            }
            Coupon coupon = getItem(position);
            couponListItemHolder.mTextViewAccount.setText(String.valueOf(coupon.getReward()));
            String vaildDateAt = mActivity.getString(R.string.label_coupon_invaild_at_s, DateUtil.getDataFromTimeStr(coupon.getValidDate()));
            couponListItemHolder.mTextViewVaildDay.setText(vaildDateAt);

            // A positive day count selects the normal style with a days-left label, so 3 gives the
            // day_expired text formatted with 3. Zero or less selects the expired style. Each
            // branch sets the title, the label's visibility and both backgrounds, so a recycled
            // row never keeps the other style.
            int expired = DateUtil.getExpiredDay(coupon.getValidDate());
            if (expired > 0) {
                couponListItemHolder.mTextCoupon.setText(R.string.coupon);
                couponListItemHolder.mTextViewExpired.setVisibility(View.VISIBLE);
                couponListItemHolder.mTextViewExpired.setText(mActivity.getString(R.string.day_expired, Integer.valueOf(expired)));
                couponListItemHolder.mLeftParent.setBackgroundResource(R.drawable.yhj_icon_l);
                couponListItemHolder.mRightParent.setBackgroundResource(R.drawable.yhj_icon_r);
            } else {
                couponListItemHolder.mTextCoupon.setText(R.string.coupon_expire);
                // INVISIBLE keeps the label's space, so the row layout does not shift for expired
                // coupons.
                couponListItemHolder.mTextViewExpired.setVisibility(View.INVISIBLE);
                couponListItemHolder.mLeftParent.setBackgroundResource(R.drawable.yhj_iconexpire_l);
                couponListItemHolder.mRightParent.setBackgroundResource(R.drawable.yhj_iconexpire_r);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views between getView calls.
     */
    public class CouponListItemHolder {
        private TextView mTextViewAccount;
        private TextView mTextViewVaildDay;
        private TextView mTextViewExpired;
        private LinearLayout mAllLinear;
        private TextView mTextCoupon;
        private ViewGroup mLeftParent;
        private ViewGroup mRightParent;
    }
}
