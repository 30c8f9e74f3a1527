/*
 * Shows the settings menu, routes its items to other pages, and logs the user out from the exit
 * button. onViewCreated attaches one shared listener to every direct child of the root's first
 * child. That listener maps the clicked view's id to a page id and an optional bundle, then starts
 * the page.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.holder.UserInfo;
import com.green.utils.HostUtil;
import com.green.utils.IntentUtils;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	private Button btn_exit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_settings, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Assumes the root is a ViewGroup whose first child holds the items; every child in it,
		// including the exit button if it sits there, gets the item listener.
		ViewGroup viewGroup = (ViewGroup)((ViewGroup)mRootView).getChildAt(0);
		int itemSize = viewGroup.getChildCount();
		for (int i = 0; i < itemSize; i++) {
			View v = viewGroup.getChildAt(i);
			v.setOnClickListener(mItemClickListener);
		}
		btn_exit = (Button)mRootView.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void setTitleInfo(View rootView) {
		((TextView) rootView.findViewById(R.id.label_title)).setText(R.string.settings);
	}

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A pageId of -1 marks an item that has already acted by itself and must not start a
			// page; only the market comment item sets it, after calling
			// IntentUtils.startGooglePlay.
			int pageId;
			Bundle param = null;
			int id = v.getId();
			switch (id) {
				case R.id.item_used_to_address:
					pageId = BaseFragment.sPageIdAddressEdit;
					break;
				case R.id.item_tell_around:
					pageId = BaseFragment.sPageIdTellOthers;
					break;
				case R.id.item_market_comment:
					pageId = -1;
					IntentUtils.startGooglePlay(mActivity);
					break;
				case R.id.item_feedback:
					pageId = BaseFragment.sPageIdFeedback;
					break;
				case R.id.item_qa:
					// The web view page reads its title and address from this bundle; the question
					// and about items differ only in the string resource and the HostUtil address.
					param = new Bundle();
					param.putString("title_text", mActivity.getString(R.string.fre_qa));
					param.putString("url_text", HostUtil.getHostQARule());
					pageId = BaseFragment.sPageIdWebView;
					break;
				case R.id.item_about:
					param = new Bundle();
					param.putString("title_text", mActivity.getString(R.string.about));
					param.putString("url_text", HostUtil.getHostAbout());
					pageId = BaseFragment.sPageIdWebView;
					break;
				// Any item without its own case opens the about page.
				default:
					pageId = BaseFragment.sPageIdAbout;
					break;
			}
			if (pageId != -1) {
				// Items without extra data use the overload that takes no bundle.
				if (param == null) {
					CommonFragmentActivity.startPageIntent(mActivity, pageId);
				} else {
					CommonFragmentActivity.startPageIntent(mActivity, pageId, param);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_exit:
				// Clears the stored user info first, then finishes the host activity if there is
				// one and passes mActivity to IntentUtils.backToWelcomeWhenLogOff.
				UserInfo.getInstance().clear();
				if (mActivity != null) {
					mActivity.finish();
				}
				IntentUtils.backToWelcomeWhenLogOff(mActivity);
				break;
}
	}
}
