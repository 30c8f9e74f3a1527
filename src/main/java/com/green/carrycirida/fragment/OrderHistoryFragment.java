/*
 * Shows the user's order history as two swipe-refreshable lists, one for orders the user sent and
 * one for orders received, and two header tabs switch which list is visible. Data comes in through
 * the BaseOrderFragment callbacks. onOrderApiCreated requests orders of type OrderList.sIntAll,
 * and onPushOrderList splits the pushed array by isSendBySelf, placing canceled orders after
 * active ones in each adapter. onOrderChange updates the status of a matching order already shown,
 * in place. Pulling either list re-requests the same full set, so one push always refills both
 * lists together.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.adapter.AskForAdapter;
import com.green.data.Order;
import com.green.holder.OrderLeader;
import com.green.view.LitchiSwipeRefreshLayout;
import com.green.volley.request.OrderList;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryFragment extends BaseOrderFragment implements View.OnClickListener {
    private ListView mListViewSend;
    private ListView mListViewReceive;
    
    private LitchiSwipeRefreshLayout swipeLayoutSend;
    private LitchiSwipeRefreshLayout swipeLayoutReceive;
    
    private AskForAdapter mAdapterSend;
    private AskForAdapter mAdapterReceive;

    private View mTab1;
    private View mTab2;
    
    private ImageView mTabIcon1;
    private ImageView mTabIcon2;
    
    /**
     * Hold only the non-canceled orders of the last full push. Canceled orders live in local lists
     * inside onPushOrderList and go straight into the adapters.
     */
    private List<Order> mMyReceiveOrderList = new ArrayList<Order>();
    private List<Order> mMySendOrderList = new ArrayList<Order>();
    
    /**
     * Only onClick changes this after creation. It is reset to 0 in onCreateView so a recreated
     * view agrees with the selected states set beside it.
     */
    private int mTabIndex = 0; //0:send  1:receive
    
    @Override
    public void setTitleInfo(View titleRootView) {
        TextView title = (TextView)titleRootView.findViewById(R.id.label_title);
        title.setText(R.string.order_history);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        mRootView = inflater.inflate(R.layout.fragment_order_list, null);
        
        mListViewSend = (ListView)mRootView.findViewById(R.id.lv_listview1);
        mListViewReceive = (ListView)mRootView.findViewById(R.id.lv_listview2);
        swipeLayoutSend = (LitchiSwipeRefreshLayout)mRootView.findViewById(R.id.swipe_container1);
        swipeLayoutReceive = (LitchiSwipeRefreshLayout)mRootView.findViewById(R.id.swipe_container2);
        
        mTab1 = mRootView.findViewById(R.id.tab_header_tab1);
        mTab2 = mRootView.findViewById(R.id.tab_header_tab2);
        mTabIcon1 = (ImageView)mRootView.findViewById(R.id.tab1_1);
        mTabIcon2 = (ImageView)mRootView.findViewById(R.id.tab2_1);
        // Index and tab selection states are reset together, because onClick compares against this
        // index and does nothing when the already-selected tab is tapped.
        mTabIndex = 0;
        mTab1.setSelected(true);
        mTab2.setSelected(false);
        mTabIcon1.setSelected(true);
        mTabIcon2.setSelected(false);
        
        mAdapterSend = new AskForAdapter(mActivity);
        mAdapterReceive = new AskForAdapter(mActivity);
        mListViewSend.setAdapter(mAdapterSend);
        mListViewReceive.setAdapter(mAdapterReceive);
        // The spinner stays until onPushOrderList ends it. The request itself is sent from
        // onOrderApiCreated, not from here.
        showLoading(true);
        
        // Must run after every view above has been looked up, since the listeners dereference
        // those fields.
        initListener();
        
        return mRootView;
    }
    
    private void initListener() {
        mTab1.setOnClickListener(this);
        mTab2.setOnClickListener(this);
        swipeLayoutSend.setOnRefreshCallback(new LitchiSwipeRefreshLayout.IRefreshCallback() {
            @Override
            public void onRefresh() {
                // Both layouts send the same request, because one sIntAll push fills both lists,
                // and onPushOrderList ends both refresh animations.
                mOrderApi.requestOrders(OrderList.sIntAll, true);
            }
        });
        swipeLayoutReceive.setOnRefreshCallback(new LitchiSwipeRefreshLayout.IRefreshCallback() {
            @Override
            public void onRefresh() {
                mOrderApi.requestOrders(OrderList.sIntAll, true);
            }
        });
        mListViewSend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The emptiness check keeps get(position) off an empty adapter. Position indexes
                // the same adapter that backs this list.
                if (mAdapterSend != null && mAdapterSend.getData() != null && !mAdapterSend.getData().isEmpty()) {
                    Order order = mAdapterSend.getData().get(position);
                    new OrderLeader(order).sendOrder(mActivity);
                }
            }
        });
        mListViewReceive.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapterReceive != null && mAdapterReceive.getData() != null && !mAdapterReceive.getData().isEmpty()) {
                    Order order = mAdapterReceive.getData().get(position);
                    new OrderLeader(order).sendOrder(mActivity);
                }
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onOrderCreate(Order order) {
        
    }

    @Override
    public void onOrderChange(int lastState, int curState, Order order) {
        // A null id matches no row, so nothing changes. Only the first match in each list is
        // updated, and an adapter is notified only when one of its rows changed.
        String id = order.getCarryOrderId();
        for (Order o : mAdapterSend.getData()) {
            if (id != null && id.equals(o.getCarryOrderId())) {
                o.setStatus(order.getStatus());
                mAdapterSend.notifyDataSetChanged();
                break;
            }
        }
        for (Order o : mAdapterReceive.getData()) {
            if (id != null && id.equals(o.getCarryOrderId())) {
                o.setStatus(order.getStatus());
                mAdapterReceive.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onActionFailed(int action, Order order) {
        
    }

    @Override
    public void onPushOrderList(int type, Order[] orders) {
        // Any push type other than sIntAll only ends the spinner and leaves both lists untouched.
        if (type != OrderList.sIntAll) {
            showLoading(false);
            return;
        }
        // An empty or null push keeps the lists from the last push instead of blanking them, and
        // ends the refresh at once.
        if (orders == null || orders.length == 0) {
            swipeLayoutSend.endRefresh();
            swipeLayoutReceive.endRefresh();
            showLoading(false);
            return;
        }
        // A full push replaces the lists rather than merging them. Clearing first keeps repeated
        // pushes from duplicating rows.
        mAdapterSend.clear();
        mAdapterReceive.clear();
        mMySendOrderList.clear();
        mMyReceiveOrderList.clear();
        
        // Canceled orders are gathered apart so they can be appended last. For example, a push of
        // [A sent and canceled, B sent, C received] shows B then A on the send list and C on the
        // receive list.
        List<Order> sendCancelOrders = new ArrayList<Order>();
        List<Order> recCancelOrders = new ArrayList<Order>();
        
        for (Order o : orders) {
            if (o.isSendBySelf()) {
                if (o.isCanceled()) {
                    sendCancelOrders.add(o);
                } else {
                    mMySendOrderList.add(o);
                }
            } else {
                if (o.isCanceled()) {
                    recCancelOrders.add(o);
                } else {
                    mMyReceiveOrderList.add(o);
                }
            }
        }
        // The order of these addAll calls sets the display order: active orders first, then
        // canceled ones.
        mAdapterSend.addAll(mMySendOrderList);
        mAdapterSend.addAll(sendCancelOrders);
        mAdapterReceive.addAll(mMyReceiveOrderList);
        mAdapterReceive.addAll(recCancelOrders);
        
        mAdapterSend.notifyDataSetChanged();
        mAdapterReceive.notifyDataSetChanged();
        // The refresh animations end one second after the data lands, while the loading spinner
        // below ends at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayoutSend.endRefresh();
                swipeLayoutReceive.endRefresh();
            }
        }, 1000);
        
        showLoading(false);
    }
    
    @Override
    public void onOrderApiCreated() {
        super.onOrderApiCreated();
        // Sends the first load once the order API reports it is ready. The result comes back
        // through onPushOrderList.
        mOrderApi.requestOrders(OrderList.sIntAll, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_header_tab1:
        case R.id.tab_header_tab2: {
            // Both tab ids share this branch, and the target index is taken from which id was
            // tapped.
            int targetIndex = (v.getId() == R.id.tab_header_tab1) ? 0 : 1;
            if (mTabIndex != targetIndex) {
                mTabIndex = targetIndex;
                
                if (mTabIndex == 0) {
                    mTab1.setSelected(true);
                    mTab2.setSelected(false);
                    mTabIcon1.setSelected(true);
                    mTabIcon2.setSelected(false);
                    // Only one swipe layout is visible at a time. The hidden one keeps its rows,
                    // since switching tabs does not reload anything.
                    swipeLayoutSend.setVisibility(View.VISIBLE);
                    swipeLayoutReceive.setVisibility(View.GONE);
                } else {
                    mTab1.setSelected(false);
                    mTab2.setSelected(true);
                    mTabIcon1.setSelected(false);
                    mTabIcon2.setSelected(true);
                    swipeLayoutReceive.setVisibility(View.VISIBLE);
                    swipeLayoutSend.setVisibility(View.GONE);
                }
            }
        }
            break;
        }
    }

}
