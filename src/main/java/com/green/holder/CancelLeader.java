/*
 * Builds and shows one of three order-cancellation dialogs, chosen by the action constant passed
 * to showDialog. Each dialog is inflated from a layout, filled with strings and an icon, and its
 * buttons either call back into the IActionListener given at construction (giveTalk or
 * cancelOrder), place a phone call through the UserUiController, or finish the host activity. The
 * constructor only stores these collaborators. showDialog can be called repeatedly, and each call
 * replaces the shared dialog field.
 */
package com.green.holder;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.data.Order;

public class CancelLeader {
	
	/**
	 * Shared by every case and reassigned on each showDialog call. The click handlers read this
	 * field rather than a local, so they dismiss whichever dialog was built most recently.
	 */
	private Dialog dialog;

	private UserUiController mUserUiController;
	private Order mOrder;
	private Activity mActivity;
	private IActionListener mIActionListener;
	
	/**
	 * These values are the keys that showDialog switches on; sDialogReceiveSuccess has no case
	 * there, so passing it shows nothing.
	 */
	public static final int sDialogTalkCancel = 1;
	public static final int sDialogReceiveSuccess = 2;
	public static final int sDialogMissed = 3;
	public static final int sDialogMissedSuccess = 4;
	
	public CancelLeader(Activity act,UserUiController u,Order o,IActionListener l){
		this.mActivity = act;
		this.mUserUiController = u;
		this.mOrder = o;
		this.mIActionListener = l;
	}
	
	/**
	 * Each handled case inflates a fresh view, wraps it in a cancelable Dialog with the
	 * CustomDialog style, and shows it before returning. Clicks are handled later, on the
	 * listeners set here.
	 */
	public void showDialog(int action){
		
		switch (action) {
			case sDialogTalkCancel:{
				// Inflated with a null root because the layout becomes the dialog's content view,
				// not a child of an existing parent.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.cancel_order_dialog, null);
				
				dialog = new Dialog(mActivity, R.style.CustomDialog);
				dialog.setContentView(layout);
				dialog.setCancelable(true);
				// The views are looked up through the dialog, so this only works after
				// setContentView has attached the inflated layout.
				TextView textView1 = (TextView) dialog.findViewById(R.id.tv_dialog_title1);
				TextView textView2 = (TextView) dialog.findViewById(R.id.tv_dialog_title2);
				ImageView img_icon = (ImageView)dialog.findViewById(R.id.img_cancel_icn);
				Button btn_top = (Button) dialog.findViewById(R.id.btn_dialog_top);
				Button btn_down = (Button) dialog.findViewById(R.id.btn_dialog_down);
				
				btn_top.setText(R.string.i_kown);
				btn_down.setText(R.string.contact_each_other);
				textView1.setText(R.string.cancel_order_state_one);
				textView2.setText(R.string.cancel_order_state_two);
				img_icon.setBackgroundResource(R.drawable.icon_tishi);

				btn_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The listener is told first and the dialog is closed afterwards. Tapping
						// outside or pressing back only cancels the dialog and calls neither
						// listener method.
						mIActionListener.giveTalk();
						dialog.dismiss();
					}
				});

				btn_down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Calls the counterpart's number held by the controller, not a number taken
						// from the order.
						mUserUiController.makeACall(mActivity, mUserUiController.getPhone());
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}
			case sDialogMissed:{
				LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.cancel_order_dialog, null);
				
				dialog = new Dialog(mActivity, R.style.CustomDialog);
				dialog.setContentView(layout);
				dialog.setCancelable(true);
				LinearLayout lay_dialog_all = (LinearLayout)dialog.findViewById(R.id.lay_dialog_all);
				TextView textView1 = (TextView) dialog.findViewById(R.id.tv_dialog_title1);
				TextView textView2 = (TextView) dialog.findViewById(R.id.tv_dialog_title2);
				ImageView img_icon = (ImageView)dialog.findViewById(R.id.img_cancel_icn);
				Button btn_top = (Button) dialog.findViewById(R.id.btn_dialog_top);
				Button btn_down = (Button) dialog.findViewById(R.id.btn_dialog_down);
				
				btn_top.setText(R.string.continue_for_belt);
				btn_down.setText(R.string.direct_cancellation);
				textView1.setText(R.string.is_determined_to_cancel);
				// With the second title hidden on the next line, centering keeps the single
				// remaining line of text balanced in the box.
				lay_dialog_all.setGravity(Gravity.CENTER);
				textView2.setVisibility(View.GONE);
				img_icon.setBackgroundResource(R.drawable.icon_tishi);
				
				btn_top.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Keeps the order: the top button only closes the dialog and tells no one.
						dialog.dismiss();
					}
				});

				btn_down.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Cancelling is delegated entirely to the listener; this dialog does not
						// touch the order itself.
						mIActionListener.cancelOrder();
						dialog.dismiss();
					}
				});
				
				dialog.show();
				break;
			}
			case sDialogMissedSuccess:{
				// A different layout is used here, and it is not searched for any buttons, so the
				// icon is the only view given a click handler.
				LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.cancel_order_success_dialog, null);
				dialog = new Dialog(mActivity, R.style.CustomDialog);
				dialog.setContentView(layout);
				dialog.setCancelable(true);
				TextView textView1 = (TextView) dialog.findViewById(R.id.tv_dialog_title1);
				TextView textView2 = (TextView) dialog.findViewById(R.id.tv_dialog_title2);
				ImageView img_icon = (ImageView)dialog.findViewById(R.id.img_cancel_icn);
				
				textView1.setText(R.string.cancel_order_success);
				textView2.setVisibility(View.GONE);
				img_icon.setBackgroundResource(R.drawable.icon_ok);
				
				
				// Only the icon is clickable here, and tapping it closes the dialog and finishes
				// the whole activity.
				img_icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						mActivity.finish();
					}
				});
				
				
				dialog.show();
				break;
			}
			// Any action value other than 1, 3 or 4 falls through here, and no dialog is created.
			default:
				break;
		}
		
	}
	
	/**
	 * Implemented by the host screen; giveTalk is fired by the top button of the first dialog, and
	 * cancelOrder by the lower button of the missed-order dialog.
	 */
	public interface IActionListener{
		public void giveTalk();
		public void cancelOrder();
	}

}
