/*
 * Shows a finished order's summary before rating. The other party's user info is shown with phone
 * and chat turned off, along with the description, area, tip, front money, append money and the
 * amount due. The amount is labelled as payment or receivables depending on the user's side.
 * onCreate reads the order from the arguments before the views are built. The title button either
 * opens the comment page or just closes the page.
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
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.holder.UserUiController;
import com.green.utils.LogUtil;
import com.green.utils.MoneyUtils;
import com.green.utils.ToastUtil;

/**
 * Carry service complete page before evaluation
 * 
 */
public class OrderCompleteFragment extends BaseFragment  {

	private TextView mRequired;

	private TextView mAddress;

	private TextView mReward;

	private TextView mCash;

	private TextView mDiff;

	private TextView mMoney;
	private Order mOrder;
	/**
	 * True when the current user's id equals the order's sender id.
	 */
	private boolean isSend;
	private TextView mLabelReceOrSend;

  @Override public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  if (getArguments() != null && getArguments().containsKey("key_feed_order")) {
		  mOrder = (Order) getArguments().getSerializable("key_feed_order");
      isSend = TextUtils.equals(mOrder.getSuid(), UserInfo.getInstance().getUserId());
	  } else {
		  // Without an order argument, a debug build shows a toast and keeps the page with mOrder
		  // null, so initViews and setTitleInfo skip all order fields. Other builds finish the
		  // activity.
		  if (LogUtil.isDebug()) {
        ToastUtil.showMessage("没有传入Order对象");
      } else { mActivity.finish(); }
	  }
  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_order_complete, container, false);
		initViews(v);
		resetTitleView();
		return v;
	}

  private void initViews(View v) {
	  if (null != mOrder) {
      // The other party is the receiver when the current user sent the order, otherwise the
      // sender.
      UserUiController userUiController = new UserUiController(v, isSend ? mOrder.getRuid() :
          mOrder.getSuid(), null);
      userUiController.init();

      final View btnPhone = userUiController.getBtnPhone();
      final View btnChat = userUiController.getBtnChat();
      if (btnPhone!=null)  {
        btnPhone.setEnabled(false);
      }
      if (btnChat!=null) {
        btnChat.setEnabled(false);
        // The chat button is made visible but stays disabled.
        btnChat.setVisibility(View.VISIBLE);
      }

      mRequired = (TextView) v.findViewById(R.id.tv_detail_required_content);
      mAddress = (TextView) v.findViewById(R.id.tv_detail_address_content);
      mReward = (TextView) v.findViewById(R.id.tv_detail_reward_content);
      mCash = (TextView) v.findViewById(R.id.tv_detail_cash_content);
      mDiff = (TextView) v.findViewById(R.id.tv_detail_diff_content);
      mMoney = (TextView)v.findViewById(R.id.tv_complete_money);
      mLabelReceOrSend = (TextView) v.findViewById(R.id.label_receivales_or_pay);

      mRequired.setText(mOrder.getDescription());		// job discription
      mAddress.setText(mOrder.getAddrArea());
      mReward.setText(mActivity.getString(R.string.money,
          mOrder.getTip()));
      mCash.setText(mActivity.getString(R.string.money,
          mOrder.getFrontMoney()));
      mDiff.setText(mActivity.getString(R.string.money,
          mOrder.getAppendMoney()));
      // Senders see the pay label and carriers see the receivables label over the same
      // getNeedPayMoney amount.
      mLabelReceOrSend.setText(isSend?mActivity.getString(R.string.pay_money):
          mActivity.getString(R.string.receivables));
      MoneyUtils.setMoneySpecText(mActivity, mMoney, mOrder.getNeedPayMoney());
    }
  }

	@Override public void setTitleInfo(View titleRootView) {
    TextView textName = (TextView) titleRootView.findViewById(R.id.label_title);
    textName.setText(R.string.order_detail);
    if (null != mOrder)  {
      TextView textComment = (TextView) titleRootView.findViewById(R.id.btn_cancel);
      // Checks the comment flag for the user's own side. For example, an order sent by the user
      // with isSuComment false still needs a comment, so the button reads evaluation.
      final boolean needComment = mOrder.isSendBySelf()
          ? !mOrder.isSuComment() : !mOrder.isRuComment()
          ;
      textComment.setVisibility(View.VISIBLE);
      if (needComment) {
        // not evaluation, can evaluate, it has been evaluation,just complete only
        textComment.setText(R.string.evaluation);
      } else {
        textComment.setText(R.string.complete);
      }
      textComment.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // click the evaluate button to goto the evaluate page
          Bundle data = new Bundle();
          data.putSerializable("key_feed_order", mOrder);
          // The page finishes in both cases; the comment page is opened only while a comment is
          // still needed.
          if (needComment) {
            CommonFragmentActivity.startPageIntent(mActivity,
                BaseFragment.sPageIdOrderComment, data);
          }
          mActivity.finish();
        }
      });
    }
	}
}
