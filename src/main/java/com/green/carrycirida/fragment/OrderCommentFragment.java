/*
 * Lets the user rate the other party of an order by picking tags. The order comes from the
 * "key_feed_order" argument, and isSend decides whether the other party is the receiver or the
 * sender. UserUiController loads that user, and its callback fills the label with the real price
 * and phone number. Common tags are fetched and shown as toggleable views. Confirming submits the
 * selected ones with the order id, user id and isSend; on success the page closes and opens the
 * share page.
 */
package com.green.carrycirida.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.data.Coupon;
import com.green.data.Order;
import com.green.data.UserTag;
import com.green.holder.CommonTag;
import com.green.holder.UserInfo;
import com.green.holder.UserUiController;
import com.green.utils.MoneyUtils;
import com.green.utils.ToastUtil;
import com.green.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentFragment extends BaseFragment implements
		View.OnClickListener {

	private Order mOrder;

	private FlowLayout mFlowLayout;

	private View mBtnOk;

	/**
	 * True when the current user's id equals the order's sender id.
	 */
	boolean isSend;
	TextView mLabelPayOthers;
	private float mRealPrice;		//the real price that the courier has spent for the order purchase

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView=inflater.inflate(R.layout.fragment_order_comment, null);
		initViews();
		initData();
		resetTitleView();
		return mRootView;
	}

	private UserUiController mUserUiController;//user UI controller
	private void initData() {
		mOrder = (Order) getArguments().getSerializable(
				"key_feed_order");
		isSend = TextUtils.equals(UserInfo.getInstance().getUserId()
				, mOrder.getSuid());
		mUserUiController=new UserUiController(mRootView,isSend?mOrder.getRuid():mOrder.getSuid(),null);
		mUserUiController.setUserinfoListener(new UserUiController.IUserInfoListener() {
			@Override
			public void onUserInfoOk(UserInfo userInfo) {
				// mRealPrice and mLabelPayOthers are both set below before init() runs. Moving
				// init() above them could leave them unset if this callback fires during init.
				String spendMoney=String.valueOf(mRealPrice);
				String phoneNum = userInfo.getPhoneNum(false);
				mLabelPayOthers.setText(mActivity.getString(R.string.label_money_s_payed_to_s
						, spendMoney, phoneNum));
			}
		});
		mRealPrice=mOrder.getRealPrice();
		TextView mTextAmount = (TextView)mRootView.findViewById(R.id.amount_extra);// display the total amount fee
		MoneyUtils.setMoneySpecText(mActivity, mTextAmount, mOrder.getNeedPayMoney());
		mLabelPayOthers = (TextView) mRootView.findViewById(R.id.label_deposit_not_enough);
		mUserUiController.init();
		if (mUserUiController.getBtnPhone()!=null) {
			// The phone button is turned off on this page.
			mUserUiController.getBtnPhone().setEnabled(false);
		}
		// user tag data
		CommonTag.getInstance().getCommonTags(new CommonTag.IUserTagListener() {
			@Override public void onTagsObtained(List<UserTag> tags) {
				// A null tag list leaves the flow layout empty. Confirming then always shows the
				// at-least-one-tag message.
				if (tags != null) {
					initTagViews(tags);
				}
			}
			@Override public void onAddTags(boolean success, Coupon c) { }
		});
	}

	@Override
	public void setTitleInfo(View titleRootView) {
		((TextView) titleRootView.findViewById(R.id.label_title))
				.setText(R.string.comment);
		titleRootView.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
	}

	private void initTagViews(List<UserTag> data) {
		for (int i = 0; i < data.size(); i++) {
			View v = LayoutInflater.from(mActivity).inflate(
					R.layout.view_comment_tag, mFlowLayout, false);
			TextView tv = (TextView) v.findViewById(R.id.tv_tag);
			tv.setText(data.get(i).name);
			// The UserTag is stored on the view so onClick can read it back from each selected
			// child.
			v.setTag(data.get(i));
			v.setOnClickListener(listener);// need to record the status of the checkbox
			mFlowLayout.addView(v);
		}
	}

	private void initViews() {
		mBtnOk = mRootView.findViewById(R.id.btn_payok);
		mBtnOk.setOnClickListener(this);
		mFlowLayout = (FlowLayout) mRootView.findViewById(R.id.fl_user_tags);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payok:
			final List<UserTag> selectTags = new ArrayList<>();		// record the status of customers tag
			// A child's selected state is the only record of the user's choice. Children without a
			// UserTag are skipped.
			for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
				View view = mFlowLayout.getChildAt(i);
				if (view.isSelected() && view.getTag() != null) {
					selectTags.add((UserTag) view.getTag());
				}
			}
			// With no tag selected, only a toast is shown and nothing is sent.
			if (selectTags.size() > 0) {
				this.showLoading(true);


				CommonTag.getInstance().addUserCommonTags(new CommonTag.IUserTagListener() {
					@Override
					public void onTagsObtained(List<UserTag> data) {
					}
					@Override
					public void onAddTags(boolean success, Coupon c) {
						showLoading(false);
						if (success) {
							// Finishes this page and opens the share page, passing the order and,
							// when one is returned, the coupon.
							mActivity.finish();
							Bundle data = new Bundle();
							if (c!=null){
								data.putSerializable("litchi_coupon", c);
							}
							data.putSerializable("key_feed_order", mOrder);
							CommonFragmentActivity.startPageIntent(mActivity, BaseFragment.sPageIdShare, data);
						} else {
							ToastUtil.showMessage(R.string.comment_tag_fail);
						}
					}
				},mOrder.getCarryOrderId(),UserInfo.getInstance().getUserId()
						,selectTags,isSend);
			} else {
				ToastUtil.showMessage(R.string.check_one_tag_at_least);
			}
			break;
		default:
			break;
		}
	}

	// the listener of the textview that the customer clicked
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tap flips the tag between selected and not selected.
			v.setSelected(!v.isSelected());
		}
	};
}
