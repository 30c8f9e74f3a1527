/*
 * Binds each order page to OrderService for the fragment's lifetime. onCreate binds, and the
 * connection casts the returned binder to OrderApi, registers this fragment as an order listener,
 * then calls the onOrderApiCreated hook. onDestroy removes the listener and unbinds. mOrderApi is
 * null until the connection arrives and after a disconnect. Subclasses can read the order passed
 * in the arguments under sKeyFeedOrder.
 */
package com.green.carrycirida.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.green.carrycirida.OrderService;
import com.green.carrycirida.api.IOrderListener;
import com.green.carrycirida.api.OrderApi;
import com.green.data.Order;
import com.green.utils.LogUtil;

/**
 * 基类订单Fragment
 */
public abstract class BaseOrderFragment extends BaseFragment implements IOrderListener {

    public static final String sKeyFeedOrder = "key_feed_order";
    OrderApi mOrderApi;

    private ServiceConnection conn = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            mOrderApi = (OrderApi) service;
            LogUtil.d("carry_order", "fragment onServiceConnected");
            if(mOrderApi != null){
                mOrderApi.addListener(BaseOrderFragment.this);
            }
            // Runs even when mOrderApi is null, so overrides should check it before use.
            onOrderApiCreated();
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // The listener is not removed here, and onDestroy skips removal once this field is
            // null.
            mOrderApi = null;
            LogUtil.d("carry_order", "fragment onUnbind");
        }
    };

    /**
     * Returns null when no arguments were given or the key is absent; the cast throws if another
     * type is stored under the key.
     */
    protected Order getOrderFromArgsBundle(){
        Bundle args = getArguments();
        return args == null ? null : (Order)args.get(sKeyFeedOrder);
    }

    public void onOrderApiCreated(){
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(mActivity, OrderService.class);
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected arrives later, after
        // onCreate has returned.
        mActivity.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        LogUtil.d("carry_order", "fragment onCreate");
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d("carry_order", "fragment onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mOrderApi != null){
            mOrderApi.removeListener(this);
        }
        // Unbinding always happens here, matching the bind in onCreate.
        mActivity.unbindService(conn);
    }
}
