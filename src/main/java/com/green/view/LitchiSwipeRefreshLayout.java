/*
 * A swipe-to-refresh layout that passes a pull gesture to an optional callback at most once until
 * endRefresh is called.
 */
package com.green.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.green.carrycirida.R;

public class LitchiSwipeRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener{
	private IRefreshCallback refreshCallback;
	
	public LitchiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LitchiSwipeRefreshLayout(Context context) {
		super(context);
		init();
	}
	
	public void setOnRefreshCallback(IRefreshCallback c){
		refreshCallback = c;
	}
	
	private void init(){
		setColorSchemeResources(R.color.orange_litchi,
				R.color.green, R.color.blue, R.color.red);
		// The layout listens to itself so that onRefresh can apply its guard before the callback
		// runs.
		setOnRefreshListener(this);
	}

	boolean isRefreshing;
	@Override
	public void onRefresh() {
		// A pull during a running refresh is ignored. The caller must call endRefresh to clear the
		// flag and hide the spinner.
		if(!isRefreshing){
			isRefreshing = true;
			setRefreshing(true);
			if(refreshCallback != null)
				refreshCallback.onRefresh();
		}
	}

	public void endRefresh(){
		isRefreshing = false;
		this.setRefreshing(false);
	}
	
	public interface IRefreshCallback{
		public void onRefresh();
	}
}
