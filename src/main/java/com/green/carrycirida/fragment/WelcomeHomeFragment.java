/*
 * Shows the home screen's order feed: a banner pager and a three-tab strip sit in the list header,
 * with a copy of the tabs in a title bar that fades in once the header scrolls away. Tab 0 pages
 * through order search results, using the page number in start. Tabs 1 and 2 show the user's own
 * sent and received orders. Those come from the order API's related-orders push, which also fills
 * a combined list used for status updates and a one-time sync. Switching tabs, pull-to-refresh and
 * load-next all route through the selected index, so every data callback checks it before touching
 * the adapter. Message callbacks update per-user badge views found by tag among the list's current
 * rows.
 */
package com.green.carrycirida.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.WelcomeActivity;
import com.green.carrycirida.adapter.AutoFlingAdapter;
import com.green.carrycirida.adapter.OrdersListAdapter;
import com.green.carrycirida.api.OrderApi;
import com.green.data.HttpJSONErrorCode;
import com.green.data.LitchiCategory;
import com.green.data.LitchiLocInfo;
import com.green.data.Order;
import com.green.data.PlayPicItem;
import com.green.holder.LocationProxy;
import com.green.holder.UserInfo;
import com.green.holder.UserMessagesDataHelper;
import com.green.location.LitchiLocationListener;
import com.green.utils.IntentUtils;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.green.utils.UiUtil;
import com.green.view.AutoFlingPager;
import com.green.view.LitchiSwipeRefreshLayout;
import com.green.view.LoadNextListView;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderList;
import com.green.volley.request.OrderSearchList;
import com.green.volley.request.PlayPicRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeHomeFragment extends BaseOrderFragment implements LitchiResponseListener,
        LitchiLocationListener, View.OnClickListener, LoadNextListView.OnScrollState, UserMessagesDataHelper.NewListener {

    private OrdersListAdapter orderListAdapter = null;
    private LoadNextListView mListView = null;
    /**
     * Search results for tab 0, filled page by page in onResponse and cleared when page 1 arrives.
     */
    private ArrayList<Order> orderList = new ArrayList<Order>();
    /**
     * Related orders not sent by this user, shown on tab 2.
     */
    private List<Order> mMyReceiveOrderList = new ArrayList<Order>();
    /**
     * Related orders sent by this user, shown on tab 1; new orders are also pushed to its front by
     * onOrderCreate.
     */
    private List<Order> mMySendOrderList = new ArrayList<Order>();
    /**
     * Every related order that passed the status filter in onPushOrderList, both sent and
     * received; used for status matching and the one-time sync.
     */
    private List<Order> mMyRelativeList = new ArrayList<Order>();
    /**
     * Ids of orders this fragment asked to receive, without duplicates.
     */
    private ArrayList<String> receiveOrderList = new ArrayList<String>();

    private AutoFlingAdapter mPagerAdapter;
    private AutoFlingPager mPager;
    private View mListViewHeaderView;

    /**
     * 1-based page number for the search request; load-next raises it and a failed page lowers it
     * again.
     */
    private int start = 1;

    private View mLayoutNothing;
    TextView mLabelNothing;

    private LocationProxy mLocationProxy;

    private int headerCount;

    private boolean isRefreshing;

    private LitchiSwipeRefreshLayout swipeLayout;

    private LitchiCategory category;

    private LitchiLocInfo mLocInfo;

    /**
     * Set by the first playRefreshAnimation call; nothing in this class clears it, so the hint
     * shows at most once per instance.
     */
    public boolean mRefreshAnimationPlayed;

    /**
     * Becomes true after the first related-orders push, which decides whether playRefreshAnimation
     * starts a real refresh.
     */
    public boolean mDataReturnedOk;

    UserMessagesDataHelper mUserMessagesDataHelper;

    private int mIndexSelected = 0;

    TextView mBtnDoSth;

    /**
     * The tab views inside the list header; mTabs2 holds the copies inside the floating title bar,
     * and every tab change updates both.
     */
    private ViewGroup mTabs[];

    private ViewGroup mTabs2[];

    private ImageView[] mTabLines;

    private ImageView[] mTabLines2;

    /**
     * Guards mOrderApi.sync so the related list is sent only after the first non-empty push.
     */
    private boolean sync = false;

    /**
     * Height of the strip kept visible at the top when the header scrolls, 60dp converted to
     * pixels in initView.
     */
    private int mBannerHeight;

    /**
     * Measured once after the header's first layout; it stays 0 until then, which makes onScroll
     * pin the header almost at once.
     */
    private int mHeaderViewHeight;

    private View titleViewGroup;

    public WelcomeHomeFragment() {
        super();
    }

    public WelcomeHomeFragment(LitchiCategory category) {
        super();
        this.category = category;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The messages listener added here is removed in onDestroy. The location listener is added
        // in onCreateView but also removed only in onDestroy.
        mLocationProxy = LocationProxy.getInstance();
        isRefreshing = false;
        mUserMessagesDataHelper = UserMessagesDataHelper.getInstance();
        mUserMessagesDataHelper.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationProxy.removeLocationListener(this);
        mUserMessagesDataHelper.removeListener(this);
    }
    
    private void initListViewHeader() {
        // Banner loader: a response adds items only when returnCode is success and playPics has
        // entries; errors and bad JSON leave the pager as it was.
        LitchiResponseListener listener = new LitchiResponseListener() {

            @Override
            public void onResponse(String json) {
                JSONObject jobj;
                try {
                    jobj = new JSONObject(json);
                    if (jobj.optInt("returnCode") == HttpJSONErrorCode.sSuccess) {
                        JSONArray array = jobj.optJSONArray("playPics");
                        if (array == null || array.length() == 0) {
                            return;
                        }

                        List<PlayPicItem> mPlayPicList = new ArrayList<PlayPicItem>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jItem = array.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the pager can get
                            // fewer items than the array length.
                            if (jItem != null) {
                                int id = jItem.optInt("id");
                                String path = jItem.optString("picPath");
                                String vpath = jItem.optString("viewPath");
                                String name = jItem.optString("name");
                                String desc = jItem.optString("description");
                                String createTime = jItem.optString("createTime");
                                PlayPicItem pic = new PlayPicItem(id, path, vpath, desc, name, createTime);
                                mPlayPicList.add(pic);
                            }
                        }
                        setPagerData(mPlayPicList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onLitchiError(int why, Object tag) {

            }
        };

        PlayPicRequest request = new PlayPicRequest(listener);
        request.sendRequst(false);
    }
    
    private void setPagerData(List<PlayPicItem> mPlayPicList) {
        mPagerAdapter.addAll(mPlayPicList);
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the list and the title bar, so the title bar is looked up before
        // initView, which fills mTabs2 from it.
        mRootView = inflater.inflate(R.layout.fragment_welcome_home, null);
        mLayoutNothing = mRootView.findViewById(R.id.layout_empty);
        mLabelNothing = (TextView) mLayoutNothing.findViewById(R.id.tv_list_nothing_desc);
        mBtnDoSth = (TextView) mLayoutNothing.findViewById(R.id.btn_to_view);
        mListView = (LoadNextListView) mRootView.findViewById(R.id.welcome_data_list);
        swipeLayout = (LitchiSwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        titleViewGroup = mRootView.findViewById(R.id.tab_title_container);
        // The title copy of the tabs starts hidden and gone; onScroll shows it once the header
        // passes its pinned point.
        setTitleAlpha(0);

        mLocationProxy.addLocationListener(this);
        LocationProxy.getInstance().requestLocation(mActivity, false);
        initView();
        initViewListener();
        // The first search page is requested right away, and mLocInfo falls back to defaults if no
        // fix has arrived yet.
        requestOrderList();

        return mRootView;
    }

    private void initView() {
        // 60dp becomes 120px on a 2.0-density screen.
        mBannerHeight = UiUtil.dip2px(mActivity, 60);
        mListViewHeaderView = LayoutInflater.from(mActivity).inflate(R.layout.layout_welcome_header,
                mListView, false);
        mPager = (AutoFlingPager) mListViewHeaderView.findViewById(R.id.header_pager);
        mPagerAdapter = new AutoFlingAdapter(mActivity, mPager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setAutoStart(true);
        mListView.addHeaderView(mListViewHeaderView);
        // This must stay in step with the list's header rows, because item clicks subtract it
        // from the position; a recreated view adds its header to a new list.
        headerCount = mListView.getHeaderViewsCount();

        // The banner request is sent only after mPagerAdapter exists, because its response goes to
        // setPagerData.
        initListViewHeader();

        orderListAdapter = new OrdersListAdapter(orderList, getActivity().getApplicationContext(), this);
        mListView.setAdapter(orderListAdapter);
        mListView.setOnscrollStateListener(this);

        mTabs = new ViewGroup[3];
        mTabs2 = new ViewGroup[3];
        mTabLines = new ImageView[3];
        mTabLines2 = new ImageView[3];

        mTabs[0] = (ViewGroup) mListViewHeaderView.findViewById(R.id.welcome_header_tab1);
        mTabs[1] = (ViewGroup) mListViewHeaderView.findViewById(R.id.welcome_header_tab2);
        mTabs[2] = (ViewGroup) mListViewHeaderView.findViewById(R.id.welcome_header_tab3);

        mTabs2[0] = (ViewGroup) titleViewGroup.findViewById(R.id.welcome_header_tab1);
        mTabs2[1] = (ViewGroup) titleViewGroup.findViewById(R.id.welcome_header_tab2);
        mTabs2[2] = (ViewGroup) titleViewGroup.findViewById(R.id.welcome_header_tab3);

        mTabLines[0] = (ImageView) mListViewHeaderView.findViewById(R.id.tab1_3);
        mTabLines[1] = (ImageView) mListViewHeaderView.findViewById(R.id.tab2_3);
        mTabLines[2] = (ImageView) mListViewHeaderView.findViewById(R.id.tab3_3);

        mTabLines2[0] = (ImageView) titleViewGroup.findViewById(R.id.tab1_3);
        mTabLines2[1] = (ImageView) titleViewGroup.findViewById(R.id.tab2_3);
        mTabLines2[2] = (ImageView) titleViewGroup.findViewById(R.id.tab3_3);

        // mIndexSelected already equals 0 here, so this call only sets the visuals and returns
        // before changeContent; the adapter starts on orderList through its constructor.
        setTabSelected(true, 0);

        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);
        mTabs[2].setOnClickListener(this);

        mTabs2[0].setOnClickListener(this);
        mTabs2[1].setOnClickListener(this);
        mTabs2[2].setOnClickListener(this);

        // The header's height is only known after layout, so it is read once in the first layout
        // pass and the listener then removes itself.
        mListViewHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewHeaderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mHeaderViewHeight = mListViewHeaderView.getMeasuredHeight();
            }
        });
    }

    /**
     * Sets one tab's look in both the header and the title bar. Its text and icon are found by the
     * content descriptions "tabdesc" and "tabimage", and only the first match is changed. Its
     * underline is shown or hidden to match.
     */
    private void setTabSelected(boolean selected, int pos) {
        ArrayList<View> outViews = new ArrayList<View>();
        mTabs[pos].findViewsWithText(outViews, "tabdesc", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (outViews.size() > 0) {
            View view = outViews.get(0);
            view.setSelected(selected);
        }

        outViews.clear();
        mTabs2[pos].findViewsWithText(outViews, "tabdesc", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (outViews.size() > 0) {
            View view = outViews.get(0);
            view.setSelected(selected);
        }

        outViews.clear();
        mTabs[pos].findViewsWithText(outViews, "tabimage", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (outViews.size() > 0) {
            View view = outViews.get(0);
            view.setSelected(selected);
        }

        outViews.clear();
        mTabs2[pos].findViewsWithText(outViews, "tabimage", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (outViews.size() > 0) {
            View view = outViews.get(0);
            view.setSelected(selected);
        }

        mTabLines[pos].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        mTabLines2[pos].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        outViews.clear();
        // Content changes only when a different tab becomes selected; deselect calls and
        // reselecting the current tab change visuals only.
        if (selected) {
            if (mIndexSelected == pos)
                return;

            mIndexSelected = pos;

            switch (pos) {
                case 0:
                    changeContent(orderList);
                    break;
                case 1:
                    changeContent(mMySendOrderList);
                    break;
                case 2:
                    changeContent(mMyReceiveOrderList);
                    break;
            }
        }
    }

    public void changeContent(List<Order> list) {
        // The adapter receives the tab index along with the list, so it can draw rows differently
        // per tab.
        orderListAdapter.resetOrders(list, mIndexSelected);
        orderListAdapter.notifyDataSetChanged();

        // A null or empty list shows the empty layout, whose text and button in onClick depend on
        // the current tab.
        if (list == null || list.isEmpty()) {
            mLayoutNothing.setVisibility(View.VISIBLE);
        } else {
            mLayoutNothing.setVisibility(View.GONE);
        }
        String desc = "";
        switch (mIndexSelected) {
            case 0:
                desc = mActivity.getString(R.string.desc_nothing_list);
                break;
            case 1:
                desc = mActivity.getString(R.string.desc_nothing_send);
                break;
            case 2:
                desc = mActivity.getString(R.string.desc_nothing_rec);
                break;
        }
        mLabelNothing.setText(desc);
    }

    @Override
    public void setTitleInfo(View titleRootView) {
    }

    private void requestOrderList() {
        OrderSearchList requestOrderList = new OrderSearchList(this);
        // With no location yet, fixed coordinates and a city code are used. The request itself
        // gets only wildcards and the page number; the location is only logged.
        if (mLocInfo == null) {
            mLocInfo = new LitchiLocInfo();
            mLocInfo.latitude = 39.9;
            mLocInfo.lontitude = 116.9;
            mLocInfo.cityCode = "131";
        }

        LogUtil.d("carry_oversea", "citycode is " + mLocInfo.cityCode);
        requestOrderList.initParam("*", "*", start);
        requestOrderList.sendRequst(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every attach starts the search again from page 1.
        start = 1;
    }

    private void parseOrderList(String json) throws JSONException {
        JSONObject jobj = new JSONObject(json);
        // A missing "data" array throws out to onResponse's handler. An element that is not an
        // object does the same after earlier ones were added. An order that fails its own parse is
        // skipped alone.
        JSONArray orderListJson = jobj.getJSONArray("data");
        int size = orderListJson.length();
        for (int i = 0; i < size; i++) {
            JSONObject jobj2 = orderListJson.getJSONObject(i);
            try {
                Order o = new Order();
                o.parse(jobj2.toString());
                orderList.add(o);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String json) {
        try {
            // Page 1 replaces the list rather than adding to it, and ends the pull-to-refresh
            // spinner after a one-second delay.
            if (start == 1) {
                orderList.clear();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.endRefresh();
                    }
                }, 1000);
            }
            int lastSize = orderList.size();
            parseOrderList(json);
            int curSize = orderList.size();
            // Only this page's new items are counted. For example, a page bringing 30 calls
            // showEndLoading and one bringing 12 calls showNoDataUi.
            int dxSize = curSize - lastSize;
            LogUtil.d("carry_order_search", "get list size is " + dxSize);
            // On another tab the results are still stored, but the list and footer are left alone
            // until tab 0 is picked.
            if (mIndexSelected == 0) {
                if (dxSize >= 30) {
                    mListView.showEndLoading();
                } else {
                    mListView.showNoDataUi();
                }
                changeContent(orderList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mListView.showEndLoading();
            // Lowering the page means the next load-next asks again for the page that failed to
            // parse.
            if (start > 1) start--;
        }
        showLoading(false);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showLoading(false);
        swipeLayout.endRefresh();
        // the page that failed is asked for again on the next load
        mListView.showEndLoading();
        // Page 1 is never lowered, so a failed refresh still starts from 1.
        if (start > 1) start--;
    }

    @Override
    public void onLocation(LitchiLocInfo locInfo) {
        // Only stored; the next requestOrderList logs it instead of the default.
        mLocInfo = locInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty layout's button acts per tab: on tab 1 it hands off to the activity's
            // listener, and on tab 2 it switches to tab 0. On tab 0 it does nothing.
            case R.id.btn_to_view:
                if (mIndexSelected == 1) {
                    ((WelcomeActivity) mActivity).getTotakeClickListener().onClick(v);
                } else if (mIndexSelected == 2) {
                    setTabSelected(true, 0);
                    setTabSelected(false, 1);
                    setTabSelected(false, 2);
                    if (orderList.isEmpty()) {
                        playRefreshAnimation();
                    }
                }
                break;
            case R.id.welcome_header_tab1:
                // The tab being selected is set first, so the deselect calls that follow cannot
                // change mIndexSelected.
                setTabSelected(true, 0);
                setTabSelected(false, 1);
                setTabSelected(false, 2);
                if (orderList.isEmpty()) {
                    playRefreshAnimation();
                }
                break;
            case R.id.welcome_header_tab2:
                setTabSelected(false, 0);
                setTabSelected(true, 1);
                setTabSelected(false, 2);
                if (mMySendOrderList.isEmpty()) {
                    playRefreshAnimation();
                }
                break;
            case R.id.welcome_header_tab3:
                setTabSelected(false, 0);
                setTabSelected(false, 1);
                setTabSelected(true, 2);
                if (mMyReceiveOrderList.isEmpty()) {
                    playRefreshAnimation();
                }
                break;
            // The receive button carries its order id as tag. The order is looked up only in the
            // tab 0 search list, so nothing is sent if the id is not there.
            case R.id.select_btn: {
                String orderId = (String) v.getTag();
                Order order = null;
                for (Order o : orderList) {
                    if (TextUtils.equals(orderId, o.getCarryOrderId())) {
                        order = o;
                        break;
                    }
                }
                if (order != null) {
                    // The loading indicator stays up until onOrderChange, onActionFailed or a
                    // later response hides it.
                    mOrderApi.receiveOrder(order);
                    if (!TextUtils.isEmpty(order.getCarryOrderId())) {
                        if (!receiveOrderList.contains(order.getCarryOrderId())) {
                            receiveOrderList.add(order.getCarryOrderId());
                        }
                    }
                    showLoading(true);
                }
            }
            default:
                break;
        }
    }

    /**
     * Shows the no-orders hint once. Before any related data has arrived it starts a real refresh
     * through the swipe layout. Afterwards it only spins the indicator for one second.
     */
    public void playRefreshAnimation() {
        if (!mRefreshAnimationPlayed) {
            mRefreshAnimationPlayed = true;
            ToastUtil.showMessage(R.string.no_order_tip);
            if (!mDataReturnedOk) {
                swipeLayout.onRefresh();
            } else {
                swipeLayout.setRefreshing(true);
                swipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.endRefresh();
                    }
                }, 1000);

            }
        }
    }

    @Override
    public void onOrderCreate(Order order) {
        // The new order goes to the front of both the sent list and the search list, so it appears
        // first on tabs 0 and 1.
        mMySendOrderList.add(0, order);
        orderList.add(0, order);
        if (mIndexSelected == 1) {
            orderListAdapter.getData().add(0, order);
        }
        orderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOrderChange(int lastState, int curState, Order order) {
        if (!TextUtils.isEmpty(order.getCarryOrderId())) {
            // The step from awaiting a receiver to awaiting payment, when the receiver is the
            // current user, means this user's own receive request succeeded.
            if (lastState == Order.sStatusPreOrderToBeReceived
                    && curState == Order.sStatusPreOrderToPay) {
                if (TextUtils.equals(UserInfo.getInstance().getUserId(), order.getRuid())) {
                    showLoading(false);
                    mOrderApi.showDialog(OrderApi.sDialogReceiveSuccess, order);
                    IntentUtils.backToWelcome(mActivity, "extra_goto_first_order");
                    // The receive button is tagged with the order id, so when that row is on
                    // screen its button is disabled and relabelled.
                    View v = mListView.findViewWithTag(order.getCarryOrderId());
                    if (v != null && v instanceof TextView) {
                        v.setEnabled(false);
                        ((TextView) v).setText(R.string.helped);
                    }
                } else {
                    refreshOrder(order, curState);
                }
            } else {
                // Any other change only updates the status of the matching orders already held
                // here.
                refreshOrder(order, curState);
            }
        }
    }

    /**
     * Changes status on the same Order objects the lists hold, so the adapter needs only a redraw,
     * not new data.
     */
    private void refreshOrder(Order order, int curState) {
        boolean changed = false;
        Order[] targetOrders = getSameOrderInAdapter(order);
        for (Order o : targetOrders) {
            if (o != null) {
                o.setStatus(curState);
                changed = true;
            }
        }
        if (changed) {
            orderListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Searches the related list, then the search list, then the adapter's data, and returns at
     * most three matches padded with nulls. One object held by more than one list can appear more
     * than once; setting its status twice does no harm.
     */
    private Order[] getSameOrderInAdapter(Order order) {
        Order[] orders = new Order[3];
        int index = 0;
        List<Order> adapterDataList = new ArrayList<Order>();
        adapterDataList.addAll(mMyRelativeList);
        adapterDataList.addAll(orderList);
        adapterDataList.addAll(orderListAdapter.getData());
        if (adapterDataList != null && adapterDataList.size() > 0) {
            for (Order o : adapterDataList) {
                if (TextUtils.equals(o.getCarryOrderId(), order.getCarryOrderId())) {
                    orders[index] = o;
                    index++;
                    if (index >= 3) {
                        return orders;
                    }
                }
            }
        }

        return orders;
    }

    @Override
    public void onActionFailed(int action, Order order) {
        showLoading(false);
        swipeLayout.endRefresh();
    }

    @Override
    public void onPushOrderList(int type, Order[] orders) {
        // Marks that related data has arrived, so playRefreshAnimation no longer starts a network
        // refresh.
        mDataReturnedOk = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.endRefresh();
            }
        }, 1000);

        // The lists are rebuilt only when start is 1; on any other page value, pushed orders are
        // added to what is already held.
        if (start == 1) {
            mMySendOrderList.clear();
            mMyReceiveOrderList.clear();
            mMyRelativeList.clear();
        }

        for (int i = 0; i < orders.length; i++) {
            Order order = orders[i];
            // Completed, cancelled, cancelled-with-payback and just-created pre-orders are
            // dropped; the rest are split by whether this user sent them.
            if (order != null && order.getStatus() != Order.sStatusCompleted
                    && order.getStatus() != Order.sStatusCanceled
                    && order.getStatus() != Order.sStatusCanceledPayback
                    && order.getStatus() != Order.sStatusPreOrderCreated) {

                mMyRelativeList.add(order);

                if (order.isSendBySelf()) {
                    mMySendOrderList.add(order);
                } else {
                    mMyReceiveOrderList.add(order);
                }

                // The visible list is reset after each added order, but only when a related tab is
                // showing; tab 0 is left alone.
                if (mIndexSelected != 0) {
                    changeContent(mIndexSelected == 1 ? mMySendOrderList : mMyReceiveOrderList);
                }
            }
        }

        // Sync runs after the first push that leaves the related list non-empty, and never again
        // for this instance.
        if (!mMyRelativeList.isEmpty() && !sync) {
            sync = true;
            LogUtil.d("carry_wx", "sync size is " + mMyRelativeList.size());
            mOrderApi.sync(mMyRelativeList);
        }
    }

    @Override
    public void onLitchiError(int type, Object obj) {
        swipeLayout.endRefresh();
        mListView.showEndLoading();
        showLoading(false);
    }

    @Override
    public void onOrderApiCreated() {
        super.onOrderApiCreated();
        // Related orders can only be asked for once the order API exists, so the first request is
        // made here rather than in onCreateView.
        mOrderApi.requestOrders(OrderList.sIntRelated, false);
    }

    private void initViewListener() {
        swipeLayout.setOnRefreshCallback(new LitchiSwipeRefreshLayout.IRefreshCallback() {

            @Override
            public void onRefresh() {
                // A refresh always starts at page 1 and reloads only the source behind the current
                // tab.
                start = 1;
                if (mIndexSelected == 0) {
                    requestOrderList();
                } else {
                    mOrderApi.requestOrders(OrderList.sIntRelated, false);
                }
            }

        });

        mListView.setLoadNextListener(new LoadNextListView.ILoadNextListener() {

            @Override
            public void startLoadingNext() {
                // Only the search tab is paged; the related tabs load all at once, so load-next
                // just resets the footer there.
                if (mIndexSelected != 0) {
                    mListView.showEndLoading();
                    return;
                }
                mListView.showStartLoadingUi();

                start++;
                requestOrderList();
            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take the first list positions. For example, with one header a click
                // at position 3 opens adapter item 2.
                Order order = orderListAdapter.getItem(position - headerCount);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_feed_order", order);
                CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdOrderDetail, bundle);
            }
        });

        mListView.getFooterView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mBtnDoSth.setOnClickListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pins the header's bottom strip of mBannerHeight at the top. For example, header 500 and
        // strip 120 give a pinned point of 380; at scrollY 450 the header moves down by 70 and the
        // title shows, while at 300 it stays put and the title hides.
        int scrollY = getScrollY();
        int dy = 0;

        if (mListViewHeaderView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int picHeight = mHeaderViewHeight - mBannerHeight;
                if (scrollY > picHeight) {
                    dy = (scrollY - picHeight);
                }
                mListViewHeaderView.setTranslationY(dy);
            }
            // Below Honeycomb dy stays 0, so the title copy is never shown there.
            setTitleAlpha(dy == 0 ? 0f : 1f);
        }
    }

    /**
     * Estimates the scroll distance by assuming every row before the first visible one has that
     * row's height, plus mBannerHeight once the header is off screen. For example, position 2, top
     * -30 and height 200 give 30 + 400 + 120 = 550.
     */
    public int getScrollY() {
        View c = mListView.getChildAt(0); //this is the first visible row
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();
        int headerHeight = firstVisiblePosition >= 1 ? mBannerHeight : 0;

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    public void setTitleAlpha(float alpha){
        if(titleViewGroup != null){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            titleViewGroup.setAlpha(alpha);
            // At alpha 0 the title bar is also made gone, so the hidden tab copies take no clicks;
            // visibility is only set when it differs.
            if(alpha == 0){
                if(titleViewGroup.getVisibility() != View.GONE){
                    titleViewGroup.setVisibility(View.GONE);
                }
            }else{
                if(titleViewGroup.getVisibility() != View.VISIBLE){
                    titleViewGroup.setVisibility(View.VISIBLE);
                }
            }
        }
        }
    }

    @Override
    public void onNewsArrived(String targetUserId) {
        LogUtil.d("carry_message", "home arrive");
        View mFlag = mListView.findViewWithTag("zzz" + targetUserId);
        if (mFlag != null && mFlag instanceof TextView) {
            TextView mNewsFlag = (TextView) mFlag;
            List<String> userIds = mUserMessagesDataHelper.getUserIds(mActivity);
            if (userIds.contains(targetUserId)) {
                mNewsFlag.setVisibility(View.VISIBLE);
                mNewsFlag.setText("" + UserMessagesDataHelper.getUidCount(userIds, targetUserId));
            } else {
                mNewsFlag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNewsRemoved(String targetUserId) {
        View mFlag = mListView.findViewWithTag("zzz" + targetUserId);
        if (mFlag != null && mFlag instanceof TextView) {
            TextView mNewsFlag = (TextView) mFlag;
            List<String> userIds = mUserMessagesDataHelper.getUserIds(mActivity);
            if (userIds.contains(targetUserId)) {
                mNewsFlag.setVisibility(View.VISIBLE);
                mNewsFlag.setText("" + UserMessagesDataHelper.getUidCount(userIds, targetUserId));
            } else {
                mNewsFlag.setVisibility(View.GONE);
            }
        }
    }

}
