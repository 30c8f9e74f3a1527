/*
 * Provides a Dialog subclass and a Builder that assembles it. The Builder setters only store
 * options and return the builder for chaining. create() builds the dialog with
 * R.style.CustomDialog and uses the caller's content view or, if there is none, inflates
 * dialog_litchi and fills in its title, icon and single button. It then applies the cancel flags
 * and the optional system-alert window type.
 */
package com.green.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.green.carrycirida.R;

public class LitchiDialog extends Dialog {
	
	
	public LitchiDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public LitchiDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public LitchiDialog(Context context) {
		super(context);
	}
	
	/**
	 * Options are held until create(); both cancel flags default to true.
	 */
	public static class Builder {
		
		private Context mContext;
		
		private String mTitle;
		private String mButtonText;
		
		private View mContentView;
		
		private int mIcon;
		
		private boolean mCancelable = true;
		private boolean mCanceledOnTouchOutside = true;
		
		private boolean isSystemAlert = false;
		
		private View.OnClickListener mButtonClickListener;
		
		public Builder(Context context) {
			mContext = context;
		}
		
		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}
		
		/**
		 * Resolves the resource at once through the context given to the constructor.
		 */
		public Builder setTitle(int titleId) {
			mTitle = mContext.getString(titleId);
			return this;
		}
		
		
		public Builder setIcon(int icon) {
			mIcon = icon;
			return this;
		}
		
		public Builder setButton(String button, View.OnClickListener listener) {
			mButtonText = button;
			mButtonClickListener = listener;
			return this;
		}
		
		public Builder setButton(int buttonId, View.OnClickListener listener) {
			return setButton(mContext.getString(buttonId), listener);
		}

		public Builder setContentView(View v) {
			mContentView = v;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}
		
		public Builder setCanceledOnTouchOutside(boolean cancel) {
			mCanceledOnTouchOutside = cancel;
			return this;
		}
		
		public Builder setSystemAlert(boolean isSystemAlert) {
			this.isSystemAlert = isSystemAlert;
			return this;
		}
		
		public LitchiDialog create() {
			// Declared final so the button's click listener can dismiss it.
			final LitchiDialog dialog = new LitchiDialog(mContext, R.style.CustomDialog);
			
			// The inflated view is stored back in mContentView, so a later create() on the same
			// builder skips this block and reuses that view.
			if (mContentView == null) {
				mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_litchi, null);
				TextView title = (TextView) mContentView.findViewById(R.id.tv_dialog_title);
				ViewGroup buttonParent = (ViewGroup) mContentView.findViewById(R.id.lay_dialog_button);
				Button button = (Button) mContentView.findViewById(R.id.btn_dialog_button);

				// An empty or null title leaves the layout's own text.
				if (!TextUtils.isEmpty(mTitle)) {
					title.setText(mTitle);
				}
				
				// 0 means no icon; any other value is drawn above the title text.
				if (mIcon != 0) {
					title.setCompoundDrawablesWithIntrinsicBounds(0, mIcon, 0, 0);
				}
				
				if (!TextUtils.isEmpty(mButtonText)) {
					button.setText(mButtonText);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The caller's listener runs first, then the dialog is dismissed
							// whether or not a listener was given.
							if (mButtonClickListener != null) {
								mButtonClickListener.onClick(v);
							}
							dialog.dismiss();
						}
					});
					
					buttonParent.setVisibility(View.VISIBLE);
					
				} else {
					// Without button text the whole button row is hidden.
					buttonParent.setVisibility(View.GONE);
				}
				
			}
			
			dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
			dialog.setCancelable(mCancelable);
			// A view can have only one parent, so a view already attached somewhere is not added
			// at all.
			if (mContentView.getParent() == null) {
				dialog.addContentView(mContentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
            // TYPE_SYSTEM_ALERT lets the dialog show without an activity window, which on Android
            // needs the system alert window permission.
            if (isSystemAlert) {
            	dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
			return dialog;
		}
	}
	

}
