/*
 * Shows the signed-in user's open related orders in one list, switched between orders the user
 * sent and orders the user carries for others. Once the order API is ready and the user is active,
 * it requests the related list. The pushed result is filtered, split between two adapters, and the
 * first batch with open orders is passed to sync. Title bar buttons choose which adapter the list
 * shows, and tapping a row opens the order detail page. setTitleInfo creates those buttons, so the
 * tabs exist only after it has run.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.adapter.AskForAdapter;
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.volley.request.OrderList;

import java.util.ArrayList;
import java.util.List;

/**
 *  lists the user's own orders, split into the ones the user sent and the ones the user helps with
 */
@SuppressWarnings("deprecation")
public class MyRelativeFragment extends BaseOrderFragment implements View.OnClickListener {

    private View mBtnMySend;
    private View mBtnMyHelp;
    private AskForAdapter mAdapterSend;
    private AskForAdapter mAdapterReceive;
    /**
     * The adapter currently attached to mListView; the shown code only ever sets it to
     * mAdapterSend or mAdapterReceive.
     */
    private AskForAdapter mAdapter;
    private View mViewLine1;
    private View mViewLine2;

    ListView mListView;
	/**
	 * Makes mOrderApi.sync run at most once per fragment instance, on the first push that keeps at
	 * least one open order.
	 */
	private boolean sync = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.fragment_welcome_relativeorder, null);
		findViews();
        mAdapterSend=new AskForAdapter(mActivity);
        mAdapterReceive=new AskForAdapter(mActivity);
        // The list starts on the sent-orders tab, matching onClick's btn_my_send branch.
        mAdapter=mAdapterSend;
        mListView.setAdapter(mAdapter);

        initListener();
        return mRootView;
    }

	private void findViews() {
		mListView = (ListView) mRootView.findViewById(R.id.listview);
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks when the shown adapter has no rows or the position is past its
				// end; for example, position 3 with 3 rows opens nothing.
				if (mAdapter != null && mAdapter.getData()!=null && !mAdapter.getData().isEmpty()
                        && position< mAdapter.getData().size()) {
					Order o = mAdapter.getData().get(position);
					Bundle data = new Bundle();
					// The order travels under "key_feed_order", the same key the comment and
					// complete pages in this package read it from.
					data.putSerializable("key_feed_order", o);
					CommonFragmentActivity.startPageIntent(mActivity,
                        BaseFragment.sPageIdOrderDetail, data);
				}
			}
		});
	}

    @Override
    public void onOrderApiCreated() {
	    super.onOrderApiCreated();
	    // For an inactive user no request is made, so no push arrives and the list stays empty.
	    if (UserInfo.getInstance().isUserActive()) {
            mOrderApi.requestOrders(OrderList.sIntRelated,false);
        }
    }

    /**
     * These order events do not touch the list; only a pushed sIntRelated list changes its rows.
     */
    @Override
    public void onOrderCreate(Order order) {
    }

    @Override
    public void onOrderChange(int lastState, int curState,Order o) {
    }

    @Override
    public void onActionFailed(int action, Order o) {
    }

    @Override
    public void onPushOrderList(int type,Order[] datas) {
        // Only list type sIntRelated is handled here; other pushed list types are ignored.
        if (type==OrderList.sIntRelated) {
            // A null or empty push returns before clearing, so the rows already on screen stay.
            if(datas==null || datas.length==0){
                return;
            }
            // Both adapters are cleared, as both get new rows below.
            mAdapterSend.clear();
            mAdapterReceive.clear();
            List<Order> dd=new ArrayList<>();
            List<Order> dds=new ArrayList<>();  //sender
            List<Order> ddr=new ArrayList<>();  // courier
            for (int i=0;i<datas.length;i++) {
                Order o=datas[i];
                // Drops null orders and those completed, canceled, canceled with payback or only
                // pre-created. Each kept order goes to dds if the user sent it, otherwise to ddr,
                // and always to dd. Example: 5 orders with 1 completed and 2 sent by the user give
                // 2 sent rows, 2 helped rows and 4 in dd.
                if (o!=null && o.getStatus()!=Order.sStatusCompleted && o.getStatus()!=Order.sStatusCanceled && o.getStatus()!=Order.sStatusCanceledPayback && o.getStatus()!=Order.sStatusPreOrderCreated) {
                    if (o.isSendBySelf()){
                        dds.add(o);
                    } else{
                        ddr.add(o);
                    }
                    dd.add(o);
                }
            }
            mAdapterSend.addAll(dds);
            mAdapterReceive.addAll(ddr);
            // Only the adapter on screen is notified here.
            mAdapter.notifyDataSetChanged();

            // If every pushed order was filtered out, sync stays false, so a later push can still
            // start the sync.
            if (!dd.isEmpty() && !sync) {
                sync = true;
                // sync order data
                mOrderApi.sync(dd);
            }
        }
    }

    @Override
    public void setTitleInfo(View titleRootView) {
        // Replaces all children of the title root with this page's own bar. If the root is not a
        // ViewGroup, nothing is built and the tab buttons never exist.
        if(titleRootView instanceof ViewGroup){
            ViewGroup root=(ViewGroup)titleRootView;
            root.removeAllViews();
            View v = LayoutInflater.from(CarryLitchiApplication.getInstance()).inflate(
                    R.layout.view_myorder_titlebar, root, false);
            root.addView(v);
            mViewLine1=v.findViewById(R.id.line1);
            mViewLine2=v.findViewById(R.id.line2);
            mBtnMySend=v.findViewById(R.id.btn_my_send);
            mBtnMyHelp=v.findViewById(R.id.btn_my_helpother);
            mBtnMySend.setOnClickListener(this);
            mBtnMyHelp.setOnClickListener(this);
            v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab shows its own underline and hides the other one. The adapter is reattached only
        // when it changes, so tapping the current tab leaves the list as it is.
        switch (v.getId()) {
            case R.id.btn_my_send:
                mViewLine1.setVisibility(View.VISIBLE);
                mViewLine2.setVisibility(View.GONE);
                if(mAdapter!=mAdapterSend) {
                    mAdapter=mAdapterSend;
                    mListView.setAdapter(mAdapter);
                }
                break;
            case R.id.btn_my_helpother:
                mViewLine2.setVisibility(View.VISIBLE);
                mViewLine1.setVisibility(View.GONE);
                if(mAdapter!=mAdapterReceive) {
                    mAdapter=mAdapterReceive;
                    mListView.setAdapter(mAdapter);
                }
                break;
            default:
                break;
        }
    }
}
