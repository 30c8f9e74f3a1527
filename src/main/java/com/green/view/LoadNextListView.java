/*
 * A list view that asks for the next page when the user stops scrolling at the bottom. onScroll
 * records whether the end of the list is on screen. onScrollStateChanged then shows the loading
 * footer and calls the listener once scrolling goes idle, provided no load is running. The caller
 * ends a load with showEndLoading, or with showNoDataUi, which stops any further loads. Scroll
 * events are also passed on to an optional OnScrollState, and drag gestures to an optional
 * OnScrollTouchEvent.
 */
package com.green.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.green.carrycirida.R;

public class LoadNextListView extends ListView implements AbsListView.OnScrollListener {
	public interface ILoadNextListener {
		public void startLoadingNext();
	}

	private ILoadNextListener loadNextListener;
	private boolean isLoading;
	private View loadingFootView;
	private View blankFootView;
	private View footerView;
	private Context mContext;
	private boolean isNoData = false;
	private boolean mLastItemVisible;
	private OnScrollState onScrollState;

	public LoadNextListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LoadNextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadNextListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollState != null)
			onScrollState.onScrollStateChanged(view, scrollState);
		// Once no-data is set, each scroll-state change shows the blank footer again if it is
		// hidden and never starts a load. isNoData is never cleared in this class.
		if (isNoData) {
			if (blankFootView.getVisibility() != View.VISIBLE) {
				showNoDataUi();
			}
		} else {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& loadNextListener != null && mLastItemVisible
					&& !isLoading) {
				showStartLoadingUi();
				loadNextListener.startLoadingNext();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (loadNextListener != null && !isLoading && totalItemCount > 0) {
			// The list counts as at the bottom when the visible range reaches the second-to-last
			// item. For example, first 15 plus 5 visible is 20, and with 21 items in total 20 >=
			// 20, so the flag is true.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1))
				mLastItemVisible = true;
			else
				mLastItemVisible = false;
		} else {
			// The flag is cleared while a load runs, when there is no listener, or when the list
			// is empty, so the idle check cannot fire.
			mLastItemVisible = false;
		}

		if (onScrollState != null)
			onScrollState.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
	}

	/**
	 * isLoading blocks any new load until showEndLoading or showNoDataUi resets it.
	 */
	public void showStartLoadingUi() {
		isLoading = true;

		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}

		if (loadingFootView != null) {
			loadingFootView.setVisibility(View.VISIBLE);
		}

		if (blankFootView != null && blankFootView.getVisibility() == View.VISIBLE) {
			blankFootView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the whole footer and clears isLoading, so the next idle scroll at the bottom can start
	 * another load.
	 */
	public void showEndLoading() {
		isLoading = false;

		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}
	}

	public void showNoDataUi() {
		isLoading = false;
		isNoData = true;

		if (footerView != null) {
			footerView.setVisibility(View.VISIBLE);
		}

		if (loadingFootView != null) {
			loadingFootView.setVisibility(View.INVISIBLE);
		}

		if (blankFootView != null) {
			blankFootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each call inflates and adds another footer. It starts INVISIBLE, so it keeps its space at
	 * the end of the list.
	 */
	public void setLoadNextListener(ILoadNextListener l) {
		loadNextListener = l;
		footerView = LayoutInflater.from(mContext).inflate(
				R.layout.view_foot, null);
		loadingFootView = footerView.findViewById(R.id.foot_loading_layout);
		blankFootView = footerView.findViewById(R.id.foot_blank_view);

		addFooterView(footerView);
		footerView.setVisibility(View.INVISIBLE);
	}
	
	public void setOnscrollStateListener(OnScrollState onScrollState){
		this.onScrollState = onScrollState;
	}

	/**
	 * Only the listener is dropped and the footer stays attached. With no listener, onScroll keeps
	 * the bottom flag false.
	 */
	public void removeLoadNextListener() {
		loadNextListener = null;
	}

	public void setFooterViewVisibility(int visibility) {
		if (footerView != null) {
			footerView.setVisibility(visibility);
		}
	}

	public View getFooterView() {
		return this.footerView;
	}
	
	
	public interface OnScrollTouchEvent{
		public void onScrollY(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY);
	}
	OnScrollTouchEvent mOnScrollTouchEvent;
	public void setOnScrollTouchEvent(OnScrollTouchEvent scrollTouchEvent){
		this.mOnScrollTouchEvent = scrollTouchEvent;
	}
	
	/**
	 * The detector only passes on scroll distances. Every gesture method returns false.
	 */
	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if(mOnScrollTouchEvent != null){
				mOnScrollTouchEvent.onScrollY(e1, e2, distanceX, distanceY);
			}
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector is fed only while a scroll-touch listener is set. The event always goes on
		// to the normal ListView handling.
		if(mOnScrollTouchEvent != null){
			gestureDetector.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}
	
	public static interface OnScrollState {
		public void onScrollStateChanged(AbsListView view, int scrollState);

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
}
