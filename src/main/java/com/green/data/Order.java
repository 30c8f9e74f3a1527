/*
 * Holds one order's amounts, status, sender and receiver ids, addresses and picture paths. An
 * order is filled either from a server JSON string through parse or locally through
 * Builder.create, and is then read through getters. Status codes drive isCanceled, isOrderRunning
 * and getStatusDescription, while isSendBySelf compares the sender id with the current user. The
 * class is Serializable with a fixed serialVersionUID, so changing its fields affects reading
 * instances serialized before the change.
 */
package com.green.data;

import android.content.Context;
import android.text.TextUtils;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.holder.UserInfo;
import com.green.utils.DateUtil;
import com.green.utils.LogUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单基本信息
 */
public class Order implements Serializable {

    private static final long serialVersionUID = -2585151553871369413L;

    /**
     * Values are not in flow order: sStatusToConfirmPay is 6, placed between the cancel codes 4
     * and 5 and completed at 7, so compare against the constants rather than by numeric range.
     */
    public static final int sStatusPreOrderCreated = 0;
    public static final int sStatusPreOrderToBeReceived = 1;
    public static final int sStatusPreOrderToPay = 2;
    public static final int sStatusToConfirm = 3;
    public static final int sStatusToConfirmPay = 6;
    public static final int sStatusCanceled = 4;
    public static final int sStatusCanceledPayback = 5;
    public static final int sStatusCompleted = 7;

    public static String TAG = "ORDER";
    public static String TAG_PUSH = "order_push";

    /**
     * Filled from the spicList and rpicList JSON arrays; parse appends without clearing, so
     * parsing twice into one object duplicates entries.
     */
    public List<String> spicList = new ArrayList<String>();
    public List<String> rpicList = new ArrayList<String>();

    private int type = 0; // 1 代拿包裹, 2 代买餐点, 3 国外代购, 4 代买其他
    private String payOrderId = null;
    private String carryOrderId = null;  // 预订单id
    private String prepayId = null;
    private int status = 0;              // 预订单状态
    private String description = null;
    private float tip = 0; // 小费
    private float realPrice = 0;
    private float amount = 0;
    /**
     * Added to tip in getReward.
     */
    private float sysReward; // 系统奖励
    private String ruid; // 接受人ID
    private String suid; // 发送人ID
    private float frontMoney; // 预付款
    private long createTime = 0; // 订单创建时间
    private String receiveTime; // 发送具体时间
    private int evaluatePrice; // 预估物品价格
    private float receiveMoney;
    private float needPayMoney; // 买手个人需要缴纳的费用
    private float appendMoney;
    private int isappended;
    private String cancelReason; // 取消订单原因
    private int isSuComment; // 是否已发送评价
    private int isRuComment; // 是否已接收评价
    private String couponId; // 优惠券id
    private String buyAddr; // 购买地址 (旧)
    private String buyAddrCode; // 购买地址行政code (旧)
    private String addrArea; // 新
    private String addrAreaCode; // 新
    private long updateTime;
    private int ispayedToRecv;
    private String version;
    /**
     * Set and read only through setPaths and getPaths; parse does not fill it.
     */
    private String[] paths = null;

    
    public String getVersion(){
    	return version;
    }
    
    public int getIspayedToRecv(){
    	return ispayedToRecv;
    }
    
    /**
     * The server sends an int flag; any nonzero value counts as true.
     */
    public boolean isSuComment(){
        return (isSuComment != 0);
    }
    
    public boolean isRuComment(){
        return (isRuComment != 0);
    }  
    
    public String getCancelReason(){
    	return cancelReason;
    }
        
    
    /**
     * Takes an int, so a fractional tip cannot be set here, while parse can store one such as 2.5.
     */
    public void setTip(int tip) {
        this.tip = tip;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }

    public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}

	public String getPrepayId() {
        return prepayId;
    }
	
	public void setPrepayId(String prepayId){
		this.prepayId = prepayId;
	}

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setCarryOrderId(String carryOrderId) {
        this.carryOrderId = carryOrderId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    

    public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public float getAmount() {
        return amount;
    }
	
	public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getBuyAddr() {
        return buyAddr;
    }
    
    public String getBuyAddrCode() {
        return buyAddrCode;
    }

    public String getAddrAreaCode() {
        return addrAreaCode;
    }
    
    public String[] getPaths() {
        return paths;
    }
	
	public void setBuyAddrCode(String buyAddrCode) {
		this.buyAddrCode = buyAddrCode;
	}

	public void setBuyAddr(String buyAddr) {
		this.buyAddr = buyAddr;
	}
	
	public void setAddrAreaCode(String addrAreaCode) {
		this.addrAreaCode = addrAreaCode;
	}
    public void setPaths(String[] paths) {
        this.paths = paths;
    }
    
    public int getEvaluatePrice(){
    	return evaluatePrice;
    }
    
    
    public float getReceiveMoney(){
    	return receiveMoney;
    }
    
    public void setReceiveMoney(float receiveMoney){
    	this.receiveMoney = receiveMoney;
    }

    public float getNeedPayMoney() {
        return needPayMoney;
    }
    
    public float getAppendMoney(){
    	return appendMoney;
    }

    public float getTip() {
        return tip;
    }

    public float getFrontMoney(){
    	return frontMoney;
    }
    
    public float getRealPrice() {
        float realP = realPrice;
        
        return realP;
    }    
    
    public void setFrontMoney(float frontMoney){
    	this.frontMoney = frontMoney;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public void setAddrArea(String addrArea) {
        this.addrArea = addrArea;
    }

	public void setNeedPayMoney(float needPayMoney) {
        this.needPayMoney = needPayMoney;
    }

    public void setRealPrice(float realPrice) {
        this.realPrice = realPrice;
    }

    /**
     * Reads a number as float; optDouble yields NaN for a missing key or non-numeric text, which
     * becomes 0. For example {"tip":"abc"} gives 0 and {"tip":3.5} gives 3.5.
     */
    private float optDouble(JSONObject jobj, String key){
    	float value = (float)jobj.optDouble(key); 
    	if(Float.isNaN(value))
    		value = 0;
    	return value;
    }
    
    /**
     * Overwrites the scalar fields from a JSON object string. A null string returns and leaves the
     * object unchanged, while malformed JSON throws JSONException.
     */
    public void parse(String jsonStr) throws JSONException, ParseException {

        if (jsonStr == null) {
            return;
        }
        JSONObject jobj = new JSONObject(jsonStr);

        // Replaced only when the key holds non-empty text, so an absent or empty createTime keeps
        // the previous value (0 on a new object); it must run before updateTime, which falls back
        // to it.
        if(!TextUtils.isEmpty(jobj.optString("createTime")))
        	createTime = DateUtil.timeStrToTimeStamp(jobj.optString("createTime"));

        ispayedToRecv = jobj.optInt("ispayedToRecv");
        type = jobj.optInt("type");
        tip = optDouble(jobj, "tip");
        appendMoney = optDouble(jobj, "appendMoney");
        // optString returns an empty string for a missing key, so absent ids and texts become ""
        // rather than null.
        suid = jobj.optString("suid");
        description = jobj.optString("description");
        // Removes only line feeds; carriage returns stay in the text.
        if(!TextUtils.isEmpty(description))
            description = description.replace("\n", "");
        realPrice =  optDouble(jobj, "realPrice");
        payOrderId = jobj.optString("payOrderId");
        needPayMoney = optDouble(jobj, "needPayMoney");
        status = jobj.optInt("status");
        // Unlike createTime, this checks only that the key exists, so an empty updateTime string
        // is still passed to DateUtil.
        if(jobj.has("updateTime"))
        	updateTime = DateUtil.timeStrToTimeStamp(jobj.optString("updateTime"));  
        else
        	updateTime = createTime;
        isappended = jobj.optInt("isappended");
        // The server key is "reward", not "sysReward".
        sysReward =  optDouble(jobj, "reward");
        ruid = jobj.optString("ruid");
        frontMoney = optDouble(jobj, "frontMoney");
        carryOrderId = jobj.optString("carryOrderId");
        version = jobj.optString("_version_");
        receiveTime = jobj.optString("receiveTime");
        receiveMoney = optDouble(jobj, "receiveMoney");
        cancelReason = jobj.optString("cancelReason");
        isSuComment = jobj.optInt("isSuComment");
        isRuComment = jobj.optInt("isRuComment");
        addrArea = jobj.optString("addrArea");
        LogUtil.d("carry_oversea", "addr area is " + addrArea);
        addrAreaCode = jobj.optString("addrAreaCode");
        buyAddr = jobj.optString("buyAddr");
        buyAddrCode = jobj.optString("buyAddrCode");
        evaluatePrice = jobj.optInt("evaluatePrice");
        JSONArray spicListJsonArray = jobj.optJSONArray("spicList");
        JSONArray rpicListJsonArray = jobj.optJSONArray("rpicList");
        
        // Each element must be an object with a picPath string; otherwise getJSONObject or
        // getString throws JSONException, and parse stops after the scalar fields have already
        // been overwritten.
        if (spicListJsonArray != null && spicListJsonArray.length() != 0)
        {
            JSONObject picJson = null;
            String picPath = null;
            for (int i = 0; i < spicListJsonArray.length(); i++)
            {
                picJson = spicListJsonArray.getJSONObject(i);
                picPath = picJson.getString("picPath");
                spicList.add(picPath);
            }
        }
        
        if (rpicListJsonArray != null && rpicListJsonArray.length() != 0)
        {
            JSONObject picJson = null;
            String picPath = null;
            for (int i = 0; i < rpicListJsonArray.length(); i++)
            {
                picJson = rpicListJsonArray.getJSONObject(i);
                picPath = picJson.getString("picPath");
                rpicList.add(picPath);
            }
        }
        
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    public String getCarryOrderId() {
        return carryOrderId;
    }

    public int getType() {
        return type;
    }

    public void setAppendMoney(float m)
    {
        appendMoney = m;
    }

    public String getSuid() {
        return suid;
    }
    
    public long getUpdateTime(){
    	return updateTime;
    }
    
    public int getIsappended(){
    	return isappended;
    }

    /**
     * Sum of the system reward and the tip; for example a reward of 5 and a tip of 2.5 give 7.5.
     */
    public float getReward() {
        float tmp = 0;

        tmp = sysReward + tip;

        return tmp;
    }

    public float getSysReward(){
        return sysReward;
    }
    
    public String getCouponId() {
        return couponId;
    }

    public String getRuid() {
        return ruid;
    }
    
    public String getAddrArea() {
        return addrArea;
    }

    /**
     * Collects the fields a user enters for a new order and copies them into an Order in create.
     * Some setters return this for chaining, but setBuyAddrCode, setAddrArea, setAddrAreaCode and
     * setEvaluatePrice return void, so they must be called as separate statements.
     */
    public static class Builder {
        int type = 0; // 1 代拿包裹, 2 代买餐点
        String buyAddr;
        String buyAddrCode;
        String addrArea;
        String addrAreaCode;
        int couponM;
        String receiveTime;
        String description;
        float frontMoney;
        float tip;
        int evaluatePrice; 
        String suid;
        public Builder setSuid(String s) {
            this.suid = s;
            return this;
        }

        public Builder setType(int t) {
            this.type = t;
            return this;
        }

        public Builder setBuyAddr(String a) {
            this.buyAddr = a;
            return this;
        }

        public void setBuyAddrCode(String buyAddrCode) {
            this.buyAddrCode = buyAddrCode;
        }
        
        public void setAddrArea(String addrArea){
        	this.addrArea = addrArea;
        }
        
        public void setAddrAreaCode(String addrAreaCode){
        	this.addrAreaCode = addrAreaCode;
        }

        public void setEvaluatePrice(int evaluatePrice){
        	this.evaluatePrice = evaluatePrice;
        }
        public Builder setPaths(String[] pa) { return this; }

        public Builder setReceiveTime(String rt) {
            this.receiveTime = rt;
            return this;
        }

        public Builder setDescription(String d) {
            this.description = d;
            return this;
        }

        public Builder setFrontMoney(float f) {
            this.frontMoney = f;
            return this;
        }

        public Builder setTip(int t) {
            this.tip = t;
            return this;
        }

        public Builder setCouponMoney(int c) {
            this.couponM = c;
            return this;
        }

        /**
         * Copies the builder fields straight into the new Order and stamps createTime with the
         * current time in milliseconds; status stays 0 (sStatusPreOrderCreated) and the order ids
         * stay null.
         */
        public Order create() {
            Order o = new Order();
            o.setSuid(this.suid);
            o.type = this.type;
            o.receiveTime = this.receiveTime;
            o.description = this.description;
            o.frontMoney = this.frontMoney;
            o.tip = this.tip;
            o.evaluatePrice = this.evaluatePrice;
            o.buyAddr = this.buyAddr;
            o.buyAddrCode = this.buyAddrCode;
            o.addrArea = this.addrArea;
            o.addrAreaCode = this.addrAreaCode;
            o.createTime = System.currentTimeMillis();
            return o;
        }
    }
    
    /**
     * True only when suid is non-empty and equals the logged-in user id from UserInfo; an empty
     * suid never matches.
     */
    public boolean isSendBySelf(){
    	boolean isSendBySelf = false;
    	if(!TextUtils.isEmpty(suid) && TextUtils.equals(UserInfo.getInstance().getUserId(), suid))
    		isSendBySelf = true;
    	return isSendBySelf;
    }
    
    //canceled by user or manager. used refund.
    public boolean isCanceled(){
    	return (status == sStatusCanceled || status == sStatusCanceledPayback);
    }
    
    //the order is running that is have not completed.
    public boolean isOrderRunning(){
    	// Any status other than 4, 5 and 7 counts as running, including unknown codes.
    	return !(status == sStatusCanceled || status == sStatusCanceledPayback || status == sStatusCompleted);
    }
    
    /**
     * Maps the status to a localized label, where isSend picks the sender wording for statuses 1
     * to 3; for the receiver, statuses 1 and 2 both use order_status_to_pay_r. Status 6 and
     * unknown codes fall to the exception label. Strings come from the application instance, so it
     * must already exist.
     */
    public String getStatusDescription(boolean isSend){
    	String status_des = "";
    	int nStringId;
    	
    	Context context = CarryLitchiApplication.getInstance();
        switch (status) {
        case sStatusCanceled:
            nStringId = R.string.order_status_canceled;
            break;
        case sStatusCanceledPayback:
            nStringId = R.string.order_status_canceledpayback;
            break;
        case sStatusPreOrderCreated:
            nStringId = R.string.order_status_created;
            break;
        case sStatusPreOrderToBeReceived:
            if (isSend) {
                nStringId = R.string.order_status_to_be_received;
            } else {
                nStringId = R.string.order_status_to_pay_r;
            }
            break;
        case sStatusPreOrderToPay:
            if (isSend) {
                nStringId = R.string.order_status_to_pay;
            } else {
                nStringId = R.string.order_status_to_pay_r;
            }
            break;
        case sStatusToConfirm:
            if (isSend) {
                nStringId = R.string.order_status_to_comfirm;
            } else {
                nStringId = R.string.order_status_to_comfirm_r;
            }
            break;
        case sStatusCompleted:
            nStringId = R.string.order_status_completed;
            break;
        default:
            nStringId = R.string.order_status_exception;
            break;
        }
        
        if(nStringId != 0){
        	status_des = context.getString(nStringId);
        }
        
        return status_des;
    }
    
}
