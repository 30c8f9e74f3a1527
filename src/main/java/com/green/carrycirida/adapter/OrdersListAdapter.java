/*
 * Feeds order rows to a list, choosing one of two row layouts for the whole list according to
 * tabType. With tabType 0, each row is a HomeViewHolder whose button lets the user grab an open
 * order. Otherwise each row is a MyViewHolder that shows the order's status and an unread-message
 * badge for the other party. getView inflates a layout and builds its holder once per new view,
 * then calls setViews on every bind. resetOrders swaps both the rows and tabType, so the layout
 * choice follows the last reset.
 */
package com.green.carrycirida.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.data.LitchiCategory;
import com.green.data.Order;
import com.green.holder.UserInfo;
import com.green.holder.UserMessagesDataHelper;
import com.green.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrdersListAdapter extends BaseAdapter<Order> {
	private LayoutInflater mInflater;
	private View.OnClickListener mClickListener;
	private Context context=null;
	/**
	 * 0 picks the home layout with the grab button; any other value picks the my-orders layout
	 * with the status line and unread badge.
	 */
	private int tabType=0;
	UserMessagesDataHelper mUserMessagesDataHelper;
	public OrdersListAdapter(ArrayList<Order> _userList, Context context, View.OnClickListener listener) {
		super(context);
		addAll(_userList);
		this.context=context;
		mInflater = LayoutInflater.from(context);
		mClickListener = listener;
		mUserMessagesDataHelper = UserMessagesDataHelper.getInstance();
	}

	/**
	 * Replaces all rows and sets tabType together, so every row after this call uses the layout
	 * tied to the new tab.
	 */
	public void resetOrders( List<Order> _orderList,int tabType){
		clear();
		addAll(_orderList);
		this.tabType=tabType;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Every row shares one type derived from tabType, so the list only hands back views
		// inflated for the same holder class, which keeps the cast in getView valid.
		return tabType==0?0:1;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Order getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id is not tied to a particular order and shifts
		// when resetOrders changes the rows.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = data.get(position);
		ViewHolder holder = null;
		// A view without a tag has no holder yet, so it is inflated fresh instead of being reused.
		if (convertView == null || convertView.getTag() == null) {
			if (tabType==0) {
				convertView = mInflater.inflate(R.layout.welcome_order_listitem, parent, false);
				holder = new HomeViewHolder();
			} else {
				convertView = mInflater.inflate(R.layout.my_order_listitem, parent, false);
				holder = new MyViewHolder();
			}
			holder.findViews(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// A null order leaves a recycled view showing whatever it last displayed.
		if (order != null) {
			holder.setViews(context, order, mClickListener);
		}
		return convertView;
	}
	/**
	 * Shrinks the last two characters to 60% size and bolds from index 1 up to the first '.', or
	 * up to index 2 when there is none; for "¥12.50" that bolds "12" and shrinks "50". The string
	 * needs at least two characters, or the span range starts below zero.
	 */
	private void setSpecText(TextView tv,String s){
		SpannableString ss = new SpannableString(s);
		ss.setSpan(new RelativeSizeSpan(0.6f),s.length()-2,s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new StyleSpan(Typeface.BOLD),1, s.indexOf(".")!=-1?s.indexOf("."):2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置粗体
		tv.setText(ss);
	}

	/**
	 * True formats with two decimals and false rounds to a whole number: 8 gives "8.00" or "8",
	 * and 3.7 gives "3.70" or "4".
	 */
	public String getMoneyStr(float money,boolean isInt){
		String key="##0";
		if (isInt)
			key="##0.00";
		DecimalFormat fnum  = new  DecimalFormat(key) ;
		String s = fnum.format(money);
		return s;
	}
	/**
	 * Each row layout has its own subclass; findViews runs once when the view is inflated, and
	 * setViews runs on every bind.
	 */
	private abstract class ViewHolder {
		public abstract void setViews(Context c, Order order, View.OnClickListener listener);
		public abstract void findViews(View convertView);
	}
	
	private class HomeViewHolder extends ViewHolder {
		public TextView timeTv;//time
		public TextView addressTv;
		public TextView descriptionTv;//description
		public TextView moneyTv,tipTv,depositTv;
		public TextView postTime;
		public TextView selectBtn;
		public TextView toBuyAddressTv;



		@Override
		public void findViews(View convertView) {
			timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			addressTv = (TextView) convertView.findViewById(R.id.taddr_tv);
			descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);
			moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
			tipTv = (TextView)convertView.findViewById(R.id.tip_tv);
			depositTv = (TextView)convertView.findViewById(R.id.deposit_tv);
			postTime = (TextView)convertView.findViewById(R.id.tv_post_time);
			selectBtn = (TextView)convertView.findViewById(R.id.select_btn);
			toBuyAddressTv = (TextView)convertView.findViewById(R.id.tv_buy_city);

		}

		@Override
		public void setViews(Context c, Order order, android.view.View.OnClickListener listener) {
			if (order != null) {
				addressTv.setText(c.getString(R.string.order_address_s,order.getAddrArea()));
				toBuyAddressTv.setText(c.getString(R.string.buy_address_s,order.getBuyAddr()));
				descriptionTv.setText(order.getDescription());
				// Tip and deposit are whole numbers in this row, while the reward line keeps two
				// decimals.
				String tip = c.getString(R.string.label_include_s_cny, getMoneyStr(order.getTip(),false));
				tipTv.setText(tip);
				String deposit = c.getString(R.string.label_deposit_s_cny, getMoneyStr(order.getFrontMoney(),false));
				depositTv.setText(deposit);
				// Every button shares one listener, so the order id goes in the tag to tell the
				// rows apart.
				selectBtn.setTag(order.getCarryOrderId());
				selectBtn.setOnClickListener(listener);

				timeTv.setText(LitchiCategory.getTypeReciveTime(order.getType(), order));
				postTime.setText(LitchiCategory.getTypePostTime(order.getType(), order, c));
				float money=order.getReward();
				moneyTv.setText("¥"+getMoneyStr(money,true));
				LogUtil.d("carry_order","order status is "+order.getStatus());

				// only status 1 orders can be grabbed
				if (order.getStatus()!=Order.sStatusPreOrderToBeReceived){
					selectBtn.setText(R.string.grab_order);
					selectBtn.setEnabled(false);
				}else if (order.isSendBySelf()){
					selectBtn.setText(R.string.grab_order);
                    selectBtn.setEnabled(false);
				}else if(TextUtils.equals(order.getRuid(), UserInfo.getInstance().getUserId())){
					selectBtn.setText(R.string.helped);
                    selectBtn.setEnabled(false);
				}else{
					selectBtn.setText(R.string.grab_order);
					selectBtn.setEnabled(true);
				}
			}

		}

	}

	private class MyViewHolder extends ViewHolder {
		public View mNewsFlag;
		public TextView timeTv;//time
		public TextView addressTv;
		public TextView tipTv;//tip
		public TextView descriptionTv;//description
		public TextView postTime;
		public TextView moneyTv,depositTv;
		public TextView orderState;
		public TextView toBuyAddressTv;
		@Override
		public void findViews(View convertView) {
			timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			addressTv = (TextView) convertView.findViewById(R.id.taddr_tv);
			descriptionTv = (TextView) convertView.findViewById(R.id.description_tv);
			moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
			tipTv= (TextView) convertView.findViewById(R.id.tip_tv);
			depositTv = (TextView) convertView.findViewById(R.id.deposit_tv);
			postTime = (TextView) convertView.findViewById(R.id.tv_post_time);
			toBuyAddressTv = (TextView) convertView.findViewById(R.id.tv_buy_city);
			orderState= (TextView) convertView.findViewById(R.id.order_state);
			mNewsFlag = convertView.findViewById(R.id.tv_num_chat);

		}

		@Override
		public void setViews(Context c, Order order, View.OnClickListener listener) {
			if (order != null) {
				orderState.setText(order.getStatusDescription(order.isSendBySelf()));
				addressTv.setText(c.getString(R.string.order_address_s,order.getAddrArea()));
				toBuyAddressTv.setText(c.getString(R.string.buy_address_s,order.getBuyAddr()));
				descriptionTv.setText(order.getDescription());
				// Unlike the home row, tip and deposit keep two decimals here.
				String tip = c.getString(R.string.label_include_s_cny, getMoneyStr(order.getTip(),true));
				tipTv.setText(tip);
				String deposit = c.getString(R.string.label_deposit_s_cny, getMoneyStr(order.getFrontMoney(),true));
				depositTv.setText(deposit);
				timeTv.setText(LitchiCategory.getTypeReciveTime(order.getType(), order));
				postTime.setText(LitchiCategory.getTypePostTime(order.getType(),order,c));
				float money=order.getReward();
				// The reward shows with the yen sign, two decimals and the cny string; 8 gives
				// "¥8.00" followed by that text.
				moneyTv.setText("¥"+getMoneyStr(money,true)+context.getString(R.string.cny));
				LogUtil.d("carry_order","order status is "+order.getStatus());

				// The badge follows the other party: the receiver when the user sent the order,
				// otherwise the sender.
				String targetUserId;
				if (order.isSendBySelf()){
					targetUserId = order.getRuid();
				}else{
					targetUserId = order.getSuid();
				}

				List<String> userIds = mUserMessagesDataHelper.getUserIds(mContext);
				// When the other party has an entry in the unread list, the badge shows
				// getUidCount's number for them and its tag holds the "zzz" prefix plus their id.
				// Otherwise the badge hides and its tag is cleared, so a recycled row carries no
				// stale id.
				if (userIds.contains(targetUserId)) {
					mNewsFlag.setVisibility(View.VISIBLE);
					((TextView) mNewsFlag).setText("" + UserMessagesDataHelper.getUidCount(userIds, targetUserId));
					mNewsFlag.setTag("zzz" + targetUserId);
				} else {
					mNewsFlag.setVisibility(View.GONE);
					mNewsFlag.setTag("");
				}
			}
		}

	}
}
