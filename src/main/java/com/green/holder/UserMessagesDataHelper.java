package com.green.holder;

import android.content.Context;
import android.text.TextUtils;

import com.green.utils.LogUtil;
import com.green.utils.SharedDataHelper;
import com.green.utils.SharedPreferencesWrapper;

import java.util.ArrayList;
import java.util.List;

public class UserMessagesDataHelper {
public interface NewListener {
	void onNewsArrived(String u);
	void onNewsRemoved(String u);
}
public static UserMessagesDataHelper mUserMessagesDataHelper;
SharedDataHelper mSharedDataHelper;
private boolean newMessageArrived = true;
List<NewListener> mNewListeners = new ArrayList<NewListener>();
List<String> targetIds = null;
private UserMessagesDataHelper() {
	init();
}

public static UserMessagesDataHelper getInstance() {
	synchronized (UserMessagesDataHelper.class) {
		if(mUserMessagesDataHelper == null) {
			mUserMessagesDataHelper = new UserMessagesDataHelper();
		}
	}
	return mUserMessagesDataHelper;
}

public void init() {
	mSharedDataHelper = SharedDataHelper.getInstance();
	newMessageArrived = mSharedDataHelper.getBoolean("new_message", true);
}

public void addListener(NewListener l) {
	if(!mNewListeners.contains(l))
		mNewListeners.add(l);
}

public void removeListener(NewListener l) {
	mNewListeners.remove(l);
}

public boolean isNew() {
	return newMessageArrived;
}

public void setNoNewsFlag() {
	newMessageArrived = false;
	mSharedDataHelper.setBoolean("new_message", false);
}

public void addUserId(Context context, String uid) {
	if(null == targetIds)
		targetIds = SharedPreferencesWrapper.getStringSet(context, "targetIds");
	targetIds.add(uid);
	SharedPreferencesWrapper.putStringSet(context, "targetIds", targetIds);
	
	newMessageArrived = true;
	mSharedDataHelper.setBoolean("new_message", true);
	
	if(null != mNewListeners) {
		LogUtil.d("carry_message", "onNewsArrived");
		for(NewListener l : mNewListeners) {
			if(null != l)
				l.onNewsArrived(uid);
		}
	}
}

public void removeUserId(Context context, String uid) {
	if(null == targetIds)
		targetIds = SharedPreferencesWrapper.getStringSet(context, "targetIds");
	
	boolean isRem = false;
	for(int i = targetIds.size() - 1; i >= 0; i--) {
		String tmp_uid = targetIds.get(i);
		if(TextUtils.equals(uid, tmp_uid)) {
			targetIds.remove(i);
			isRem = true;
		}
	}
	if(isRem) {
		for(NewListener l : mNewListeners) {
			l.onNewsRemoved(uid);
		}
	}
	
	if(targetIds.isEmpty()) {
		setNoNewsFlag();
	}
	SharedPreferencesWrapper.putStringSet(context, "targetIds", targetIds);
}

public List<String> getUserIds(Context context) {
	if(null == targetIds)
		targetIds = SharedPreferencesWrapper.getStringSet(context, "targetIds");
	return targetIds;
}

public static int getUidCount(List<String> list, String id) {
	int r = 0;
	for(String tmp : list) {
		if(TextUtils.equals(id, tmp))
			r += 1;
	}
	return r;
}

}
