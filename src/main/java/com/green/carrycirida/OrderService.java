/*
 * Runs as a started and bound service around the OrderApi singleton. Binding hands out that
 * singleton as the binder. Start commands carry actions: one shows an OrderReceivedDialog for an
 * Order serialized under "key_feed_order", and the other stops the OrderApi timer. The timer is
 * also stopped when the service is destroyed.
 */
package com.green.carrycirida;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.green.carrycirida.api.OrderApi;
import com.green.data.Order;
import com.green.utils.LogUtil;
import com.green.view.dialog.OrderReceivedDialog;

public class OrderService extends Service {

    /**
     * Obtained once per service instance. The same object is returned from onBind and stopped in
     * onStart and onDestroy.
     */
    OrderApi mOrderApi = OrderApi.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d("carry_order", "onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        LogUtil.d("carry_order", "onStart");
        // The system may restart a service with a null intent, and then no action is handled.
        if (null != intent) {
            String action = intent.getAction();
            if ("com.green.carrylitchi.showdialog.catch".equals(action)) {
                Bundle bundle = intent.getExtras();
                Order order = (Order) bundle.getSerializable("key_feed_order");
                if (null != order) {
                    // The dialog uses the service as its context and is built only when the extra
                    // holds an Order.
                    OrderReceivedDialog orderdialog = new OrderReceivedDialog(this, order);
                    orderdialog.init();
                    orderdialog.show();
                }
            }
            if ("com.green.carrylitchi.stop_orderapi".equals(action)) {
                if (mOrderApi != null) {
                    LogUtil.d("carry_order", "stop timer");
                    mOrderApi.stopTimer();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.d("carry_order", "onBind");
        return mOrderApi;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        LogUtil.d("carry_order", "unbindService");
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("carry_order", "onDestroy");
        if (mOrderApi != null) {
            mOrderApi.stopTimer();
        }
    }
}
