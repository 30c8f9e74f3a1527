package com.green.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.carrycirida.CarryLitchiApplication;
import com.green.carrycirida.R;
import com.green.carrycirida.chat.RcToken;
import com.green.data.UserTag;
import com.green.utils.LogUtil;
import com.green.utils.ToastUtil;
import com.green.view.FancyButton;
import com.android.volley.VolleyError;
import com.green.volley.request.FindUserTagRequest;
import com.green.volley.request.LitchiResponseListener;
import com.green.volley.request.UserInfoRequest;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUiController implements View.OnClickListener {

public void setUserinfoListener(IUserInfoListener mUserInfoListener) {
	this.mUserInfoListener = mUserInfoListener;
}

private int strUserNameId = -1;

	public String getUid() {
		return mUid;
	}
	
	public void setUid(String mUid) {
		this.mUid = mUid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
		if(talkUnit != null)
			talkUnit.setPhone(phone);
	}
	private IUserInfoListener mUserInfoListener;
	private HashMap<String, View> hashMap = new HashMap<String, View>();
	private View mRoot;
	private Context mContext;
	public void setUserId(String s) {
		userId = s;
	}
	private String phone;
	private String userId;
	private String mUid;
	public interface IUserInfoListener {
		/**
		 * 用户信息获取并设置完成后回调
		 * @param info
		 */
		void onUserInfoOk(UserInfo info);
	}
	
	public UserUiController(View v, String uid, TalkUnit talkUnit) {
		mRoot = v;
		mContext =
				CarryLitchiApplication.getInstance();
		this.mUid = uid;
		this.talkUnit = talkUnit;
	}
	public void setUserNameResId(int strUserNameId) {
		this.strUserNameId = strUserNameId;
	}
	
	private void initKeys() {
		String[] mKeys = new String[]{
		mContext.getString(R.string.user_content_desc_name),
		mContext.getString(R.string.user_content_desc_exchange),
		mContext.getString(R.string.user_content_desc_call),
		mContext.getString(R.string.user_content_desc_chat),
		mContext.getString(R.string.user_content_desc_tag_group),
		mContext.getString(R.string.user_content_desc_avatar)};
		
		
		for (int i = 0; i < mKeys.length; i++) {
			String key = mKeys[i];
			ArrayList<View> outViews = new ArrayList<View>();
			mRoot.findViewsWithText(outViews, key, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			if(!outViews.isEmpty()) {
				hashMap.put(key, outViews.get(0));
			}
		}
		btnPhone = hashMap.get(mContext.getString(R.string.user_content_desc_call));
	}
	
	public void refreshSelf() {
		LogUtil.d("carry_order", "refreshSelf");
		new UserInfoRequest(UserInfo.getInstance().getUserId(), new LitchiResponseListener() {
			
			@Override
			public void onResponse(String response) {
				try {
					if(!TextUtils.isEmpty(response)) {
						UserInfo.getInstance().parse(response);
						UserInfo.getInstance().saveUserInfo(response);
					}
				} catch (Exception e) {
				}	
			}
			
			@Override
			public void onLitchiError(int action, Object tag) {
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}).sendRequst(false);
	}
	
	public void init() {
		if(!TextUtils.isEmpty(mUid)) {
			initKeys();
			btnChat = mRoot.findViewById(R.id.tv_detail_chat);
			
			mTextNewsNum = (TextView) mRoot.findViewById(R.id.tv_num_chat);
			if(talkUnit == null && btnChat != null) {
				btnChat.setVisibility(View.GONE);
			} else if(mTextNewsNum != null) {
				List<String> userIds = UserMessagesDataHelper.getInstance().getUserIds(mContext);
				if(UserMessagesDataHelper.getUidCount(userIds, mUid) > 0) {
					mTextNewsNum.setVisibility(View.VISIBLE);
					mTextNewsNum.setText(""+UserMessagesDataHelper.getUidCount(userIds, mUid));
				}
			}
			if(TextUtils.equals(UserInfo.getInstance().getUserId(), mUid)) {
				UserInfo userInfo = UserInfo.getInstance();
				setData(userInfo);
				if(this.mUserInfoListener != null) {
					mUserInfoListener.onUserInfoOk(userInfo);
				}
			} else {
				
				requestUserInfo();
				
			}
		}
	}
	
	private void requestUserInfo() {
		new UserInfoRequest(mUid, new LitchiResponseListener() {
			@Override
			public void onResponse(String response) {
				try {
					UserInfo uInfo = new UserInfo(true);
					uInfo.parse(response);
					setData(uInfo);
					if(UserUiController.this.mUserInfoListener != null) {
						mUserInfoListener.onUserInfoOk(uInfo);
					}
				} catch (Exception e) {
				}	
			}
			
			@Override
			public void onLitchiError(int action, Object tag) {
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}).sendRequst(false);
	}
	
	public void setData(UserInfo uInfo) {
		
		setUserId(uInfo.userId);
		Iterator<Map.Entry<String, View>> iterR = hashMap.entrySet().iterator();
		while(iterR.hasNext()) {
			Map.Entry<String, View> entry = iterR.next();
			View v = entry.getValue();
			if(v != null) {
				if(v instanceof TextView) {
					String value = getProperties(uInfo, entry.getKey());
					if(!TextUtils.isEmpty(value)) {
						((TextView) v).setText(value);
					}
				} else if(v instanceof ViewGroup) {
					//tags
					setTags(uInfo, (ViewGroup) v);
				} else if(v instanceof ImageView) {
					//avater or photo or phone
					String contentDesc = v.getContentDescription().toString();
					if(TextUtils.equals(mContext.getString(R.string.user_content_desc_call), 
							contentDesc)) {
						v.setTag(uInfo.getPhoneNum(false));
						setPhone(uInfo.getPhoneNum(false));
						v.setOnClickListener(this);
					} else if(TextUtils.equals(mContext.getString(R.string.user_content_desc_chat), 
							v.getContentDescription().toString())){
						v.setTag(uInfo.getPhoneNum(false));
						setPhone(uInfo.getPhoneNum(false));
						v.setOnClickListener(this);
					} else {
						((ImageView) v).setImageResource(R.drawable.user_photo_normal);
					}
				}
			}
			
		}
	}
	
	private void setTags(UserInfo uInfo, final ViewGroup v) {
		String myUserId = UserInfo.getInstance().getUserId();
		int t = 1;
		if(TextUtils.equals(myUserId, uInfo.getUserId())){
			t = 0;// my tag
		}
		new FindUserTagRequest(uInfo.getUserId(), new LitchiResponseListener() {

			@Override
			public void onResponse(String response) {
				List<UserTag> tagList = new ArrayList<UserTag>();
				try {
					JSONObject jobj = new JSONObject(response);
					JSONArray jda = jobj.optJSONArray("data");
					if(jda == null || jda.length() == 0) {
						v.setVisibility(View.GONE);
						return;
					}
					for(int i = 0; i < jda.length(); i++) {
						JSONObject jobjInArray = jda.optJSONObject(i);
						if(jobjInArray != null) {
							UserTag userTag = new UserTag();
							userTag.parse(jobjInArray);
							tagList.add(userTag);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				ArrayList<FancyButton> list = new ArrayList<FancyButton>();
				
				getImageView(list, v);
				for(int i = 0; i < list.size(); i++) {
					if( i >= tagList.size()) {
						list.get(i).setVisibility(View.GONE);
					} else {
						list.get(i).setText(tagList.get(i).name);
						list.get(i).setVisibility(View.VISIBLE);
					}
				}
				
				
			}
			
			@Override
			public void onLitchiError(int action, Object tag) {
				
			}
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
			
		}, t).sendRequst(true);
		
	}

	public static void getImageView(List<FancyButton> list,
			ViewGroup vg) {
		if(vg == null || vg.getChildCount() == 0) return;
		int childCount = vg.getChildCount();
		for(int i = 0; i < childCount; i++) {
			View v = vg.getChildAt(i);
			if(v instanceof FancyButton) {
				list.add((FancyButton) v);
			} else if (v instanceof ViewGroup) {
				getImageView(list, (ViewGroup)v);
			}
		}
	}
	
	private String getProperties(UserInfo uInfo, String description) {
		String value = "";
		if(TextUtils.equals(mContext.getString(R.string.user_content_desc_name), description)) {
			if(strUserNameId > 0) {
				value = mContext.getString(strUserNameId, uInfo.getPhoneNum(true));
			} else
				value = uInfo.getPhoneNum(true);
		} else if(TextUtils.equals(mContext.getString(R.string.user_content_desc_exchange), description)){
			value = mContext.getString(R.string.exchange_num, uInfo.getDeal());
		} else if(TextUtils.equals(mContext.getString(R.string.user_content_desc_call), description)){
			value = uInfo.getPhoneNum(true);
		}
		return value;
	}
	
	private View btnPhone, btnChat;
	private TextView mTextNewsNum;
	
	TalkUnit talkUnit;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detail_phone:
			makeACall(mContext, String.valueOf(v.getTag()));
			break;
		case R.id.tv_detail_chat:
			RcToken.getInstance().startTalkTo(talkUnit);
			mTextNewsNum.setVisibility(View.GONE);
			UserMessagesDataHelper.getInstance().removeUserId(mContext, mUid);
			break;			
		default:
			break;
		}
	}
	
	public void makeACall(Context context, String phoneNum) {

		if (TextUtils.isEmpty(phoneNum)) {
			ToastUtil.showMessage(R.string.error_no_phone);
			return;
		}
		Log.e("phone", phoneNum);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	
	public View getBtnPhone() {
		return btnPhone;
	}
	public View getBtnChat() {
		return btnChat;
	}
	public void setBtnPhone(View btnPhone) {
		this.btnPhone = btnPhone;
	}
	public static class TalkUnit {
		public Activity activity;
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String userId;
		public String phone;
		public TalkUnit(Activity a, String userId) {
			this.activity = a;
			this.userId = userId;
		}
		
		public void startTalk() {
			if(activity != null && RongIM.getInstance() != null) {
				String target = userId;
				/**
				 * 启动单聊
				 * context - 应用上下文。
				 * targetUserId - 要与之聊天的用户 Id。
				 * title - 聊天标题。
				 */
				RongIM.getInstance().startPrivateChat(activity, target, "发起聊天");
			}
		}
	}
}
