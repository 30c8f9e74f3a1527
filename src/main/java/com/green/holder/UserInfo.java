package com.green.holder;

import android.text.TextUtils;

import com.green.data.HttpJSONErrorCode;
import com.green.utils.LitchiTextUtils;
import com.green.utils.UserSharedDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private static UserInfo mUserInfo;
	private String KEY_USER_INFO = "u_info";
	private UserInfo() {
		
	}
	
	boolean isOtherUser;
	public UserInfo(boolean isOtherUser) {
		this.isOtherUser = isOtherUser;
	}
	
	public String nickName = "";
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String avaterUrl;
	public String getAvaterUrl() {
		return avaterUrl;
	}
	public void setAvaterUrl(String avaterUrl) {
		this.avaterUrl = avaterUrl;
	}
	//是否隐藏号码
	public String getPhoneNum(boolean hide) {
		return hide ? LitchiTextUtils.getHideNum(phoneNum) : phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public void setMale(boolean male) {
		isMale = male;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getDeal() {
		return deal;
	}
	public void setDeal(int deal) {
		this.deal = deal;
	}
	public String getVerCode() {
		return verCode;
	}
	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}
	public double getWallet() {
		return wallet;
	}
	public void setWallet(double wallet) {
		this.wallet = wallet;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void init() {
		String userInfo = getDataHelper().getString(KEY_USER_INFO, "");
		if(!TextUtils.isEmpty(userInfo)) {
			try {
				parse(userInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private UserSharedDataHelper mSharedDatahelper;
	private UserSharedDataHelper getDataHelper() {
		if(mSharedDatahelper == null)
			mSharedDatahelper = new UserSharedDataHelper();
		return mSharedDatahelper;
	}
	
	public static UserInfo getInstance() {
		synchronized (UserInfo.class) {
			if(mUserInfo == null) {
				mUserInfo = new UserInfo();
			}
		}
		return mUserInfo;
	}
	
	public boolean isUserActive() {
		if(TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(userId)) {
			return false;
		}
		return true;
	}
	
	public void saveUserInfo(String strJSON) {
		getDataHelper().setString(KEY_USER_INFO, strJSON);
	}
	
	public String accessToken;
	public String getAccessToken() {
		return accessToken;
	}
	public String userId;
	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public boolean isMale() {
		return isMale;
	}

	public int id;
	public int deal;
	public int status;
	public String verCode;
	public String phoneNum;
	public double wallet;
	public boolean isMale;
	
	public void parse(String strJSON) throws JSONException {
		if(!TextUtils.isEmpty(strJSON)) {
			JSONObject jobj = new JSONObject(strJSON);
			if(HttpJSONErrorCode.sSuccess == jobj.optInt("code")) {
				JSONObject jdata = jobj.optJSONObject("data");
				int id = jdata.optInt("deal");
				int deal = jdata.optInt("id");
				String nickName = jdata.optString("nickName");
				String phoneNum = jdata.optString("phone");
				int sexy = jdata.optInt("sexy");
				int status = jdata.optInt("status");
				String token = jdata.optString("token");
				String userId = jdata.optString("userId");
				String verCode = jdata.optString("verCode");
				String avater = jdata.optString("avater");
				double wallet = jdata.optDouble("wallet");
				
				this.id = deal;
				this.deal = id;
				this.status = status;
				this.verCode = verCode;
				this.wallet = wallet;
				
				this.isMale = sexy == 0 ? true : false;
				this.nickName = nickName;
				this.phoneNum = phoneNum;
				this.accessToken = token;
				this.userId = userId;
				this.avaterUrl = avater;
			}	
			
		}
		
	}
	public void clear() {
		getDataHelper().setString(KEY_USER_INFO, "");
		mUserInfo = new UserInfo();
	}
	
}
