/*
 * Shows a fixed local list of three cancellation reasons with single-choice selection. onCreate
 * reads the order from the "key_feed_order" argument, onCreateView rebuilds the backing list from
 * the values array and sets an ArrayAdapter over it, and row clicks move the select flag that the
 * adapter draws as a check image. The fragment and the adapter share one mCancelList instance, so
 * changes to it show only after notifyDataSetChanged.
 */
package com.green.carrycirida.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.data.CancelOrder;
import com.green.data.Order;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CancelOrdersReceivedFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView mListView;

    /**
     * Backing list given to the adapter; it is changed in place, since the ArrayAdapter keeps this
     * same instance.
     */
    private List<CancelOrder> mCancelList = new ArrayList<CancelOrder>();

    private CancelOrderAdapter cancelOrderAdapter;

    // 取消原因选项
    String[] values = new String[]{
            "与对方协商一致取消",
            "因为我的原因，暂时不需要帮代",
            "因为对方原因，无法帮代"
    };

    @Override
    public void setTitleInfo(View titleRootView) {
        TextView title = (TextView) titleRootView.findViewById(R.id.label_title);
        title.setText(R.string.cancel_order);
    }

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
        mRootView = inflater.inflate(R.layout.fragment_cancel_order_two, null);

        mListView = (ListView) mRootView.findViewById(R.id.cancel_order_list);
        cancelOrderAdapter = new CancelOrderAdapter(mActivity, mCancelList);
        mListView.setAdapter(cancelOrderAdapter);

        mListView.setOnItemClickListener(this);

        // setData appends to mCancelList, so a recreated view starts from an empty list.
        mCancelList.clear();
        setData();

        // Needed because the list was filled after setAdapter.
        cancelOrderAdapter.notifyDataSetChanged();

        return mRootView;
    }

    private Order mOrder;

    /**
     * Appends one CancelOrder per entry of values with its array index as id, so the three reasons
     * get ids 0, 1 and 2, none selected.
     */
    private void setData() {
        for (int i = 0; i < values.length; i++) {
            CancelOrder cancelOrder = new CancelOrder();

            cancelOrder.setId(i);
            cancelOrder.setContent(values[i]);

            mCancelList.add(cancelOrder);
        }
    }

    /**
     * Rows show the reason text and use the succeeded icon or the plain check box as the image
     * background, chosen by the select flag.
     */
    public class CancelOrderAdapter extends ArrayAdapter<CancelOrder> {
        LayoutInflater mInflater;
        static final int mlayoutId = R.layout.layout_list_item_cancel_order;

        public CancelOrderAdapter(Context context, List<CancelOrder> cancelList) {
            super(context, R.layout.layout_list_item_cancel_order, cancelList);
            // Takes the inflater from the fragment's activity rather than the context argument;
            // the one creation in onCreateView passes that same activity.
            mInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CancelListItemHolder cancelListItemHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(mlayoutId, null);
                cancelListItemHolder = new CancelListItemHolder();
                cancelListItemHolder.mTextContent = (TextView) convertView.findViewById(R.id.tv_content);
                cancelListItemHolder.mImageView = (ImageView) convertView.findViewById(R.id.img_select);
                convertView.setTag(cancelListItemHolder);
            } else {
                // A recycled row reuses the holder stored in its tag instead of looking its views
                // up again.
                cancelListItemHolder = (CancelListItemHolder) convertView.getTag();
            }

            CancelOrder cancelOrder = getItem(position);

            cancelListItemHolder.mTextContent.setText(cancelOrder.getContent());

            if (cancelOrder.isSelect()) {
                cancelListItemHolder.mImageView.setBackgroundResource(R.drawable.fukuan_icon_succeed);
            } else {
                cancelListItemHolder.mImageView.setBackgroundResource(R.drawable.check_box_normal);
            }

            return convertView;
        }

    }

    public class CancelListItemHolder {
        TextView mTextContent;
        ImageView mImageView;
    }

    /**
     * Single choice: the tapped position is set, every other row cleared, then the list redraws.
     * Tapping the selected row again keeps it selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < mCancelList.size(); i++) {
            if (position == i) {
                mCancelList.get(i).setSelect(true);
            } else {
                mCancelList.get(i).setSelect(false);
            }
        }
        cancelOrderAdapter.notifyDataSetChanged();
    }
}
