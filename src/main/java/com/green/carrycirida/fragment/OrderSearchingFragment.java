/*
 * Shows a searching screen and reacts to only one order event. When an order the user did not send
 * moves from sStatusPreOrderToBeReceived to sStatusPreOrderToPay, it opens OrderCatchedFragment as
 * a dialog carrying that order. Every other callback is left empty.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.green.carrycirida.R;
import com.green.carrycirida.fragment.dialog.OrderCatchedFragment;
import com.green.data.Order;

public class OrderSearchingFragment extends BaseOrderFragment {
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_order_searching, null);
        
        return mRootView;
    }
    
    @Override
    public void onOrderCreate(Order order) {
        
    }

    @Override
    public void onOrderChange(int lastState, int curState, Order order) {
        // The state checks come first, but the null check on order still runs before isSendBySelf,
        // so a null order with matching states is skipped.
        if (lastState == Order.sStatusPreOrderToBeReceived && curState == Order.sStatusPreOrderToPay && order != null && !order.isSendBySelf()) {
            OrderCatchedFragment dialogCatched = new OrderCatchedFragment();
            Bundle bundle = new Bundle();
            // The dialog reads the order back from its arguments under "key_feed_order", the same
            // key the other screens use.
            bundle.putSerializable("key_feed_order", order);
            dialogCatched.setArguments(bundle);
            dialogCatched.show(mActivity.getSupportFragmentManager(), BaseDialogFragment.sTagCatched);
        }
    }

    @Override
    public void onActionFailed(int action, Order order) {
        
    }

    @Override
    public void onPushOrderList(int type, Order[] orders) {
        
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        
    }
    
}
