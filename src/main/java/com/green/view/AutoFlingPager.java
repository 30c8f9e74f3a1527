/*
 * Advances a ViewPager one page every four seconds through a runnable that reposts itself on a
 * Handler. setAutoStart turns the cycle on or off; a touch pauses it until the finger lifts or the
 * gesture is cancelled, and detaching cancels it while attaching applies the last setting again.
 */
package com.green.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that moves on to the next page every few seconds once started, and holds still
 * while it is touched or detached from its window.
 */
public class AutoFlingPager extends ViewPager {
	private static final int sFlingDelay = 4000;
	private Handler mHandler = new Handler();
	private boolean mAutoStart;

	/**
	 * One post keeps the cycle going because each run queues the next; with no adapter or a single
	 * page it only waits.
	 */
	private Runnable mFling = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			mHandler.postDelayed(this, sFlingDelay);
		}
	};

	public AutoFlingPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoStart(boolean autoStart) {
		mAutoStart = autoStart;
		// Removing first keeps a repeated call from queuing a second cycle, which would double the
		// pace.
		mHandler.removeCallbacks(mFling);
		if (autoStart) {
			mHandler.postDelayed(mFling, sFlingDelay);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoStart) {
			// Every touch event drops the pending step, so the pager stays still while it is held.
			mHandler.removeCallbacks(mFling);
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				mHandler.postDelayed(mFling, sFlingDelay);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mFling);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setAutoStart(mAutoStart);
	}
}
