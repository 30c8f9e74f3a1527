/*
 * Polls the server every five seconds for orders this user has sent or taken that are still in an
 * active stage, and turns each status change into pool, log, UI and notification updates. start()
 * builds a daemon Timer that runs OrderTimeTask. Each run gathers ids from the two OrderPool maps
 * and sends one batch OrderList request. The response handler compares each returned status with
 * the pooled copy: finished orders are removed from the pool and core log, while running ones are
 * written back and passed to notifyUiThread. The count field, guarded by lockCount, lets a
 * response tell that a newer poll or a release() came after it, and release() stops the timer once
 * nothing is left to watch.
 */
package com.green.carrycirida.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.OrderService;
import com.green.carrycirida.R;
import com.green.carrycirida.notify.PushNotifyHelper;
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.utils.LogUtil;
import com.green.utils.PackageUtils;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.OrderList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 场景监控管理
 * 轮询订单
 * 处理监控的场景
 */
public class SceneMonitor {
    /**
     * Shared singleton that holds both order maps; the timer task reads ids from it and the
     * response handler updates or removes orders in it.
     */
    private OrderPool mOrderPool = OrderPool.getInstance();
    /**
     * Null until start() and again after release(), so a null value means no polling is scheduled.
     */
    Timer mTimer = null;
    /**
     * Application context, used for the foreground check, for starting OrderService and for the
     * core log calls.
     */
    private Context mContext = CarryLitchiApplication.getInstance();
    /**
     * Used instead of a dialog whenever the app is not in the foreground.
     */
    public PushNotifyHelper mPushNotifyHelper;
    OrderTimeTask mTimerTask = null;
    /**
     * Set to 0 by release(). start() treats 0 as "no poll has run since creation or release" and
     * only then rebuilds the timer.
     */
    private int count;/*记录查询的次数*/

    /**
     * Receives UI updates, dialogs and toasts, and supplies the core log through
     * getmOrderCoreLog().
     */
    private OrderApi mOrderApi ;

    public SceneMonitor(OrderApi order){
        mOrderApi = order;
        mPushNotifyHelper = new PushNotifyHelper(mContext);
    }

    public String getUserId(){
        return UserInfo.getInstance().getUserId();
    }

    /**
     * A new timer is built only when none exists or count is 0, so calling start() again while
     * polls are counting keeps the current timer. The first run comes after 1 s, then one every 5
     * s. Timer(true) runs the task on a daemon thread.
     */
    public void start(){
        if(mTimer == null || count == 0 ) {
            // The old timer is cancelled before it is replaced, so two timers never poll side by
            // side.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer(true);
            mTimerTask = new OrderTimeTask();
            mTimer.schedule(mTimerTask, 1000, 5*1000);
        }
    }

    /**
     * Called from the timer thread itself when nothing is left to poll. Resetting count under the
     * lock makes a response captured with an earlier nonzero count fail its lastCount check.
     */
    public void release(){
        if (mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
        synchronized (lockCount) {
            count = 0;
        }
    }

    /**
     * Guards count, which the timer thread, the response callback and release() all touch.
     */
    public Object lockCount = new Object();/*锁同步对象次数*/
    /*订单定期轮询*/
    public class OrderTimeTask extends TimerTask{
        /**
         * Set to false only in onLitchiError, on a login failure while LogUtil.debug is true.
         */
        public boolean isRunning = true;

        /**
         * One poll cycle: stop if there is nothing to watch, otherwise request the current state
         * of every active order in a single batch.
         */
        @Override
        public void run() {
            // These are the pool's live maps, so the iteration below sees the current contents.
            final HashMap<String, Order> hashMapS = mOrderPool.getHashMapISend();/*我发布的任务*/
            final HashMap<String, Order> hashMapR = mOrderPool.getHashMapIReceive();/*我接收的任务*/
            // With both maps empty, polling stops until start() is called again.
            if(hashMapS.size() == 0 && hashMapR.size() == 0){
                LogUtil.d("carry_order", "ids is empty hashMapS.size() empty" );
                release();
                return;
            }
            // count rises before the status filter, so even a cycle that ends with no ids advances
            // it before release() resets it.
            synchronized (lockCount) {
                count++;
            }
            //我发布的任务状态:0:全部 1：等待接单中 2:接单5分钟倒计时阶段 3: 抢单成功阶段 7：任务取消(待评论) 8:任务完成(待评论) 15：任务失败（退款）
            Iterator<Map.Entry<String, Order>> iteratorS = hashMapS.entrySet().iterator();
            // Ids from both maps go into one list, so one request covers sent and received orders.
            List<String> ids = new ArrayList<>();
            while(iteratorS.hasNext()) {
                Map.Entry<String, Order> entry = iteratorS.next();
                String orderId = entry.getKey();
                Order order = entry.getValue();
                // Sent orders are polled while waiting for a taker, in the five-minute countdown,
                // or after a successful grab. Any other status is left out of the request.
                if (order.getStatus() == Order.sStatusPreOrderToBeReceived//等待接单中
                        || order.getStatus() == Order.sStatusPreOrderToPay//接单5分钟倒计时阶段
                        || order.getStatus() == Order.sStatusToConfirm) {//抢单成功阶段
                    ids.add(orderId);
                }
            }

            Iterator<Map.Entry<String, Order>> iteratorR = hashMapR.entrySet().iterator();
            while(iteratorR.hasNext()) {
                Map.Entry<String, Order> entry = iteratorR.next();
                String orderId = entry.getKey();
                Order order = entry.getValue();
                // Received orders are polled only in the countdown and successful-grab stages. The
                // waiting-for-taker status is not included here.
                if (order.getStatus() == Order.sStatusPreOrderToPay//接单5分钟倒计时阶段
                                || order.getStatus() == Order.sStatusToConfirm) /*3抢单成功阶段*/ {
                    ids.add(orderId);
                }
            }

            // Pooled orders exist, but none is in a polled stage, so polling stops.
            if(ids.isEmpty()){
                LogUtil.d("carry_order", "ids is empty 130" );
                release();
                return;
            }
            // Snapshot for the stale check. Example: poll 3 sends with lastCount 3. If poll 4
            // fires before that reply arrives, count is 4 and the reply to poll 3 is dropped, so
            // only the newest reply is applied.
            final int lastCount = count;

            /*轮询订单状态:参数为订单id 集合*/
            new OrderList(OrderList.sBatch, ids, new LitchiResponseListener() {
                // Parses the batch reply. Each order is matched to its pooled copy, and only
                // orders whose status changed trigger pool, log, UI and notification work.
                @Override
                public void onResponse(String strjson) {
                    // A newer poll or a release() has changed count since this request was sent,
                    // so this reply is ignored.
                    synchronized (lockCount) {
                        if(lastCount != count){
                            return;
                        }
                    }
                    try {
                        JSONObject json = new JSONObject(strjson);//返回一个json对象
                        // A missing or empty orderList leaves every pooled order unchanged.
                        JSONArray array = json.optJSONArray("orderList");/*map中取orderList集合*/
                        if (array != null && array.length() > 0) { /*若数组不为空则遍历*/
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject js = array.optJSONObject(i);/*订单list中取出每个订单*/
                                if (js != null) {
                                    Order order = new Order();
                                    order.parse(js.toString());//同步到order对象
                                    // An order is treated as sent when its suid equals the current
                                    // user id; any other order is looked up in the received map.
                                    boolean isSend = TextUtils.equals(getUserId(),order.getSuid());/*box端，送订单*/
                                    HashMap<String, Order> hashMap = null;
                                    if(isSend){/*若是送订单*/
                                        hashMap = mOrderPool.getHashMapISend();/*我发出的任务*/
                                    }else{/*否则就是接收订单，新建，跳转一些状态提示*/
                                        hashMap = mOrderPool.getHashMapIReceive();/*我接收的任务*/
                                    }
                                    Order orderP = null;
                                    // Orders no longer in the pool, for example removed by an
                                    // earlier reply, give null and are skipped.
                                    orderP = hashMap.get(order.getCarryOrderId());/*从单例模式中获取*/
                                    int status = order.getStatus();
                                    if (orderP != null) {
                                        if(TextUtils.isEmpty(orderP.getRuid())){/*池中订单的ruid为空时，用轮询结果补上*/
                                            orderP.setRuid(order.getRuid());
                                        }
                                        int lastStatus = orderP.getStatus();
                                        // A reported status of 0 keeps the pooled status, so it
                                        // never counts as a change.
                                        if(status==0){/*轮询状态为0时沿用原来的状态*/
                                            status = lastStatus;
                                        }
                                        LogUtil.d("carry_order", "order :" + order.getCarryOrderId() + String.format("laststatus:%d < curstatus: %d ", lastStatus,status));
                                        // An unchanged status causes no pool, log or UI write.
                                        if(status!=lastStatus){//场景触发：原来的状态与当前的状态不相同
                                            // Foreground state decides between an in-app dialog or
                                            // service and a system notification.
                                            final boolean isForeGroud = PackageUtils.isAppOnForeground(mContext);
                                            // The running check uses the freshly parsed order, not
                                            // the pooled copy.
                                            if(!order.isOrderRunning()) {/*订单已结束*/
                                                LogUtil.d("carry_order", "order is not Running:"+order.getCarryOrderId());
                                                // The final status is set before removal so
                                                // notifyUiThread receives it on orderP.
                                                orderP.setStatus(status);
                                                mOrderPool.removeOrder(isSend, orderP.getCarryOrderId());/*从pool删除*/
                                                mOrderApi.getmOrderCoreLog().removeOrder(mContext, isSend, orderP.getCarryOrderId()); /*从log删除*/
                                                mOrderApi.notifyUiThread(lastStatus,status,orderP);/*更新界面*/
                                                // Only the receiving side is told about a completed
                                                // order. A sent order that finishes gets the UI
                                                // update but no dialog or notification.
                                                if(!isSend && (status == Order.sStatusCompleted)){
                                                    if(isForeGroud){/*弹出轮询信息提示*/
                                                        mOrderApi.showDialog(OrderApi.sDialogMoneyArrived,order);/*7：任务取消(待评论)*/
                                                    }else{
                                                        mPushNotifyHelper.showNotification(order);
                                                    }
                                                }else if (!isSend && (status == Order.sStatusCanceled || status == Order.sStatusCanceledPayback)) {/*4：商家取货阶段 5：商家送货阶段*/
                                                    if (isForeGroud) {
                                                        mOrderApi.showComplexDialog(OrderApi.sDialogCancelForRec, order);
                                                    } else {
                                                        mPushNotifyHelper.showNotification(order);
                                                    }
                                                }
                                            } else {//订单仍在进行
                                                // An order leaving the waiting-for-taker stage: in
                                                // the foreground OrderService is started with the
                                                // catch action and the parsed order stored under
                                                // "key_feed_order"; otherwise a notification is
                                                // shown.
                                                if(lastStatus == Order.sStatusPreOrderToBeReceived) {
                                                    if (isForeGroud) {//处于前台显示弹窗
                                                        Intent intent = new Intent(mContext, OrderService.class);
                                                        intent.setAction("com.green.carrylitchi.showdialog.catch");
                                                        Bundle bundle = new Bundle();
                                                        bundle.putSerializable("key_feed_order", order);
                                                        intent.putExtras(bundle);
                                                        mContext.startService(intent);
                                                    } else {//未处于前台 显示通知
                                                        mPushNotifyHelper.showNotification(order);
                                                    }
                                                }else if(!isSend && (lastStatus == Order.sStatusPreOrderToPay)){//接单倒计时阶段触发
                                                    if(!isForeGroud){
                                                        mPushNotifyHelper.showNotification(order);
                                                    }
                                                }

                                                //只同步倒计时和抢单成功状态
                                                if (status == Order.sStatusPreOrderToPay || status == Order.sStatusToConfirm) {
                                                    orderP.setStatus(status);
                                                }

                                                // The pool and the core log are rewritten with
                                                // orderP, so both hold the same copy.
                                                mOrderPool.updateOrder(isSend, orderP.getCarryOrderId(), orderP);
                                                mOrderApi.getmOrderCoreLog().appendOrder(mContext, isSend, orderP);//把status logorder 同步
                                                mOrderApi.notifyUiThread(lastStatus,status,orderP);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The catch sits outside the loop, so a parse failure skips the rest of
                        // the array for this reply.
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Network errors change nothing; the next timer tick sends a fresh request.
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onLitchiError(int action, Object tag) {
                    // A login failure shows the invalid-access toast only when LogUtil.debug is
                    // true.
                    if( action == LitchiResponseListener.sActionLoginFail && mOrderApi !=null){
                        if(LogUtil.debug) {
                            mOrderApi.showToast(R.string.label_access_invaild);
                            isRunning = false;
                        }
                    }
                }
            }).sendRequst(false);
        }
    }
}
