package com.green.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard: with adjustResize the window shrinks when the
 * keyboard shows and grows back when it hides.
 */
public class SoftInputLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(boolean softKeyboardShown);
	}

	private OnSizeChangedListener mListener;

	public SoftInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh of 0 is the first layout, not a keyboard change, and a width-only change is
		// skipped. A shrink reports the keyboard shown, a growth reports it hidden.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.onSizeChanged(h < oldh);
		}
	}
}
