/*
 * Shows a full-screen popup at the bottom with two choices and a row that only closes it,
 * reporting a tapped choice to an IPayPopCallback as 1 or 2. The PopupWindow is created on the
 * first toggleMenu call, and each later call either dismisses it or shows it again anchored to the
 * parent of the given view.
 */
package com.green.carrycirida.fragment.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.green.carrycirida.R;

public class UploadPicPopMenu implements View.OnClickListener{
    private Context mContext;
    private PopupWindow mMenuPop;
    private boolean canShow = true;
    View mView;
    IPayPopCallback mPayPopCallback;

    public UploadPicPopMenu(Context context, IPayPopCallback callback, View v) {
        super();
        mContext = context;
        mPayPopCallback = callback;
        mView = v;
    }

    public void toggleMenu() {
        // With no callback the menu never opens, which is why onClick can call mPayPopCallback
        // without a null check.
        if(mPayPopCallback == null) return;
        if (mMenuPop == null) {
            initMenu();
        }
        if (canShow) {
            if (mMenuPop.isShowing()) {
                mMenuPop.setFocusable(false);
                mMenuPop.dismiss();
            } else {
                // mView must already have a parent, because the popup is anchored to getParent().
                mMenuPop.showAtLocation((View) mView.getParent(), Gravity.BOTTOM, 0, 0);
                mMenuPop.setFocusable(true);
            }
        }
    }

    public void initMenu() {
		int layoutId = R.layout.layout_dialog_uploadpic;
		View layout = LayoutInflater.from(mContext).inflate(layoutId, null);
		mMenuPop = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A non-null background lets the popup react to outside touches and dismiss itself on
		// older platform versions.
		mMenuPop.setBackgroundDrawable(new BitmapDrawable());
		mMenuPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mMenuPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
		layout.setFocusableInTouchMode(true);
		
		View text3 = layout.findViewById(R.id.text3);
		View text1 = layout.findViewById(R.id.text1);
		View text2 = layout.findViewById(R.id.text2);
		
		text3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        if (mMenuPop.isShowing()) {
		            mMenuPop.dismiss();
		        }
		    }
		});
		text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        
		layout.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (mMenuPop.isShowing()) {
						mMenuPop.dismiss();
					}
				}
				// Returning false leaves the key event unconsumed, so other handlers still receive
				// it.
				return false;
			}
		});
		
		mMenuPop.update();
	}

    public interface IPayPopCallback{
        public void onItemClicked(int position);
    }

    @Override
    public void onClick(View v) {
        // text1 reports 1 and text2 reports 2; the popup closes after either tap.
        if (v.getId() == R.id.text1) {
            mPayPopCallback.onItemClicked(1);
        }
        else if (v.getId() == R.id.text2) {
            mPayPopCallback.onItemClicked(2);
        }
        mMenuPop.dismiss();
    }
}
