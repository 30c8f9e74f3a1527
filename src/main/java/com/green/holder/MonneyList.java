/*
 * Supplies the deposit and reward amount choices for each order category, and the user's coupon
 * list. The private constructor seeds a map from saved preferences, or from the built-in arrays,
 * with deposit lists keyed by category typeId and reward lists keyed by typeId+100. init then asks
 * the server for each category's amounts, overwrites the map entries and preferences with what
 * comes back, and refreshes the coupons. Callers get the single instance from getInstance and read
 * through getDepositList and getPraiseList, which return the stored array itself, not a copy.
 */
package com.green.holder;

import android.text.TextUtils;

import com.green.data.Coupon;
import com.green.data.LitchiCategory;
import com.green.preference.MoneyPrefrence;
import com.green.utils.LogUtil;
import com.android.volley.VolleyError;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.UserConfigAmountReqeust;
import com.green.volley.request.UserCouponRequst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金额和优惠券的控制类， 来自服务器或者本地。
 */
public class MonneyList {

    private static MonneyList mMonneyList;

    /* 押金列表*/
    public int[] mDepositListFood = { 10, 20, 30, 50, 100 };  //美食小吃
    /**
     * Together with the food array above, these are the fallbacks used when preferences hold
     * nothing for a category; the map may point at these very arrays.
     */
    public int[] mDepositListPackage = { 10, 20, 30, 50, 100};
    public int[] mDepositListOverSea = {10,20,30,50,100};//海淘
    public int[] mDepositListOther = {10,20,30,50,100}; //其他

    /* 赏金列表*/
    public int[] mPraiseListFood = { 1, 2, 3, 5, 8 };
    public int[] mPraiseListPackage = { 1, 2, 3, 5, 8 };
    public int[] mPraiseListOversea = { 1, 2, 3, 5, 8 };
    public int[] mPraiseListOther = { 1, 2, 3, 5, 8 };

    /**
     * The four category ids whose deposit lists the constructor loads; adding a category here
     * without a matching fallback gives it the food list.
     */
    public int[] mDepositKeys = new int[] {
            LitchiCategory.sTakeFood.typeId,
            LitchiCategory.sTakePackage.typeId,
            LitchiCategory.sTakeOversea.typeId,
            LitchiCategory.sTakeOther.typeId
    };

    /* 赏金列表。key 为 typeId+100*/
    public int[] mPraiseKeys = new int []{
            LitchiCategory.sTakeFood.typeId+100,
            LitchiCategory.sTakePackage.typeId+100,
            LitchiCategory.sTakeOversea.typeId+100,
            LitchiCategory.sTakeOther.typeId+100
    };

    /* 优惠券列表 */
    List<Coupon> couponList = new ArrayList<Coupon>();

    /**
     * One map holds both kinds of list; the +100 offset keeps reward keys apart from deposit keys,
     * provided no typeId differs from another by exactly 100.
     */
    private HashMap<Integer, int[]> hashmap = new HashMap<Integer, int[]>();


    /**
     * Runs once, from getInstance, and fills the map synchronously from local data so reads work
     * before init's requests return.
     */
    private MonneyList(){
        // 杜绝其他地方创建
        for(int m: mDepositKeys){
            hashmap.put(m, getDepositListFromId(m));
        }
        for(int m: mPraiseKeys){

            // Subtracting 100 recovers the plain typeId that the preference lookup and the
            // fallback selection expect.
            hashmap.put(m, getPraiseListFromId(m-100));
        }
    }

    /**
     * 返回优惠券列表
     */
    public List<Coupon> getCouponList() {

        return couponList;
    }

    /**
     * 返回押金金额列表。
     */
    public int[] getDepositList(final int id){
        // Returns null for any id outside the four categories, since only those keys are ever put
        // into the map.
        return hashmap.get(id);
    }

    /**
     * 返回赏金金额列表。
     */
    public int[] getPraiseList(final int id){
        // 赏金存储多一个100
        return hashmap.get(id+100);
    }

    /**
     * Creation happens under the class lock, so only one instance is ever built even if threads
     * race on the first call.
     */
    public static MonneyList getInstance() {
        synchronized (MonneyList.class) {
            if (mMonneyList == null) {
                mMonneyList = new MonneyList();
            }
        }
        return mMonneyList;
    }


    /**
     * Saved values win; the built-in array is used only when the preference gives null or an empty
     * array, and an unknown id gets the food list.
     */
    private int[] getDepositListFromId(final int id) {
        int[] result = MoneyPrefrence.getMoney(id);
        if (result == null || result.length == 0) {
            if (id == LitchiCategory.sTakeFood.typeId) {
                result = mDepositListFood;
            } else if (id == LitchiCategory.sTakePackage.typeId) {
                result = mDepositListPackage;
            } else if (id == LitchiCategory.sTakeOversea.typeId) {
                result = mDepositListOverSea;
            } else if (id == LitchiCategory.sTakeOther.typeId) {
                result = mDepositListOther;
            } else {
                result = mDepositListFood;
            }
        }
        return result;
    }

    private int[] getPraiseListFromId(final int id) {
        int[] result = MoneyPrefrence.getTips(id);
        if (result == null || result.length == 0) {
            if (id == LitchiCategory.sTakeFood.typeId) {
                result = mPraiseListFood;
            } else if (id == LitchiCategory.sTakePackage.typeId) {
                result = mPraiseListPackage;
            } else if (id == LitchiCategory.sTakeOversea.typeId) {
                result = mPraiseListOversea;
            } else if (id == LitchiCategory.sTakeOther.typeId) {
                result = mPraiseListOther;
            } else {
                result = mPraiseListFood;
            }
        }
        return result;
    }

    /**
     * Sends one request per category. The answers arrive later, so the map can change after init
     * returns and between reads.
     */
    public void init(){
        for(final int typeId :new int []{
                LitchiCategory.sTakeFood.typeId,
                LitchiCategory.sTakePackage.typeId,
                LitchiCategory.sTakeOversea.typeId,
                LitchiCategory.sTakeOther.typeId,
        }

        ){
           UserConfigAmountReqeust r = new UserConfigAmountReqeust(typeId, new LitchiResponseListener() {
               @Override
               public void onResponse(String response) {

                   // Example: typeId 2 stores its reward list under key 102.
                   int praiseKey = typeId+100;
                   try{
                       JSONObject jsonObj = new JSONObject(response);
                       final String frontMoney = jsonObj.optString("frontMoney");
                       final String tip = jsonObj.optString("tip");
                       // Example: "10, 20,50" splits and trims to {10, 20, 50}. A piece that is
                       // not a number throws, and the catch below then skips the whole remainder,
                       // reward list included.
                       if (!TextUtils.isEmpty(frontMoney)) {
                           String[] depositArray = frontMoney.split(",");
                           int[] values = new int[depositArray.length];
                           for (int i = 0; i < depositArray.length; i++) {
                               values[i] = Integer.parseInt(depositArray[i].trim());
                           }
                           // The map is updated only after every piece has parsed, so a
                           // half-parsed array is never stored.
                           hashmap.put(typeId,values);
                           LogUtil.d("carry", String.format("typeid is %d,values is %s", typeId, String.valueOf(values)));
                           // The raw comma string is saved, so the constructor rebuilds the same
                           // list on the next launch.
                           MoneyPrefrence.setMoney(typeId, frontMoney);
                       }
                       if (!TextUtils.isEmpty(tip)) {
                           String[] praiseArray = tip.split(",");
                           int[] values = new int[praiseArray.length];
                           for (int i = 0; i < praiseArray.length; i++) {
                               values[i] = Integer.parseInt(praiseArray[i].trim());
                           }
                           hashmap.put(praiseKey,values);
                           LogUtil.d("carry", String.format("typeid is %d,values is %s", praiseKey, String.valueOf(values)));
                           MoneyPrefrence.setMoney(praiseKey, tip);
                       }

                   }catch (Exception e){
                       e.printStackTrace();
                   }
               }

               // Failures keep whatever amounts the map already holds, whether from preferences or
               // from the defaults.
               @Override
               public void onLitchiError(int errorcode, Object head) {

               }

               @Override
               public void onErrorResponse(VolleyError error) {

               }
           });
            r.sendRequst(false);
        }
        // Refreshes the coupons with no callback, so nothing is told when that load finishes.
        initCouponList(null);
    }

    /**
     * 初始化优惠券列表.
     * 优惠券列表在服务器返回失败时，不需要处理。
     */
    public void initCouponList(final IHolderDataCallback callback) {

        // 仅在用户已激活时请求优惠券列表。
        if(!UserInfo.getInstance().isUserActive()){
            // For an inactive user this returns before any request, and the callback, if given, is
            // never called.
            return;
        }
        new UserCouponRequst(new LitchiResponseListener() {
            @Override
            public void onResponse(String strjson) {
                List<Coupon> list = null;
                try {

                    // If "data" is missing, ja is null and an empty list is built, which then
                    // clears the stored coupons.
                    JSONArray ja = new JSONObject(strjson).optJSONArray("data");
                    list = new ArrayList<Coupon>();

                    if (ja != null && ja.length() > 0) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject couponJSON = ja.optJSONObject(i);
                            Coupon coupon = new Coupon();
                            coupon.parse(couponJSON);
                            list.add(coupon);
                        }
                    }
                } catch (JSONException e) {
                    // data返回空，无需处理。
                    e.printStackTrace();
                }
                // An empty list replaces the previous coupons; a body that is not JSON keeps them,
                // yet onDataObtained is still reported.
                if (list != null) {
                    couponList.clear();
                    couponList.addAll(list);
                }
                if (callback != null) {
                    callback.onDataObtained();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // Transport errors and server-reported errors both leave couponList unchanged
                    // and report onDataError.
                    callback.onDataError();
                }
            }

            @Override
            public void onLitchiError(int errorcode, Object head) {
                if (callback != null) {
                    callback.onDataError();
                }
            }
        }).sendRequst(false);
    }
}
