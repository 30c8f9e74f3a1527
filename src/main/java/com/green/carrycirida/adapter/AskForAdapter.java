/*
 * Turns each Order in the list inherited from BaseAdapter into a reused list row. getView inflates
 * a row only when no tagged view is available and stores a ViewHolder of the row's text views as
 * the view tag. ViewHolder.setViews then fills in status, addresses, description, tip, deposit and
 * the two times, and getView sets the reward afterwards. Every amount goes through getMoneyStr, so
 * all of them show one decimal place.
 */
package com.green.carrycirida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.data.LitchiCategory;
import com.green.data.Order;
import com.green.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AskForAdapter extends BaseAdapter<Order> {

	private LayoutInflater mInflater;

	public AskForAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Order order = data.get(position);
		Context context = parent.getContext();
		ViewHolder holder;
		// A recycled view that has no tag is inflated again, so the cast in the else branch only
		// ever sees views that this method tagged.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.my_order_listitem, parent,
					false);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.taddr_tv);
			holder.descriptionTv = (TextView) convertView
					.findViewById(R.id.description_tv);
			holder.moneyTv = (TextView) convertView.findViewById(R.id.money_tv);
			holder.tipTv = (TextView) convertView.findViewById(R.id.tip_tv);
			holder.depositTv = (TextView) convertView
					.findViewById(R.id.deposit_tv);
			holder.postTime = (TextView) convertView
					.findViewById(R.id.tv_post_time);
			holder.toBuyAddressTv = (TextView) convertView
					.findViewById(R.id.tv_buy_city);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.order_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips binding, so the row keeps whatever text it was last bound with.
		if (order != null) {
			holder.setViews(context, order);
			// The reward is formatted here rather than in setViews, and the currency string from
			// resources is appended after the number.
			float money = order.getReward();
			holder.moneyTv.setText(getMoneyStr(money)
					+ context.getString(R.string.cny));

			LogUtil.d("carry_order", "order status is " + order.getStatus());

		}
		return convertView;
	}

	/**
	 * The pattern "##0.0" keeps at least one integer digit, exactly one decimal and no grouping,
	 * so 5f gives "5.0" and 12.34f gives "12.3".
	 */
	public String getMoneyStr(float mon) {
		DecimalFormat fnum = new DecimalFormat("##0.0");
		String s = fnum.format(mon);
		return s;
	}

	/**
	 * Returns null before anything is added; the cast holds for lists built by BaseAdapter's add
	 * methods, which create an ArrayList.
	 */
	public ArrayList<Order> getData() {
		return (ArrayList<Order>) data;
	}

	private class ViewHolder {
		public TextView addressTv;
		public TextView descriptionTv;
		public TextView moneyTv;
		public TextView tipTv;
		public TextView depositTv;
		public TextView timeTv;
		public TextView postTime;
		public TextView toBuyAddressTv;
		public TextView orderState;

		/**
		 * Takes the Context from the parent view so that the resource format strings can be
		 * resolved; a null order leaves all views unchanged.
		 */
		public void setViews(Context c, Order order) {
			if (order != null) {
				orderState.setText(order.getStatusDescription(order
						.isSendBySelf()));
				addressTv.setText(c.getString(R.string.order_address_s,
						order.getAddrArea()));
				toBuyAddressTv.setText(c.getString(R.string.buy_address_s,
						order.getBuyAddr()));
				descriptionTv.setText(order.getDescription());
				String tip = c.getString(R.string.label_include_s_cny,
						getMoneyStr(order.getTip()));
				tipTv.setText(tip);
				String deposit = c.getString(R.string.label_deposit_s_cny,
						getMoneyStr(order.getFrontMoney()));
				depositTv.setText(deposit);
				timeTv.setText(LitchiCategory.getTypeReciveTime(order.getType(),
						order));
				postTime.setText(LitchiCategory.getTypePostTime(order.getType(),
						order, c));
			}
		}
	}
}
