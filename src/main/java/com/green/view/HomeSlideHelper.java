/*
 * Sets up a side drawer. The first init puts a WelcomeMenuFragment into the drawer container,
 * registers this helper as the drawer listener and caches the drawer view that toggle opens and
 * closes. The listener callbacks are empty.
 */
package com.green.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.green.carrycirida.R;
import com.green.carrycirida.fragment.WelcomeMenuFragment;

public class HomeSlideHelper implements DrawerLayout.DrawerListener{

	boolean inited = false;
	DrawerLayout mDrawerLayout;
	View mDrawer;
	
	public HomeSlideHelper(DrawerLayout dfragment){
		mDrawerLayout = dfragment;
	}
	
	public boolean isInited(){
		return inited;
	}
	
	public void init(FragmentActivity activity){
		// The inited flag turns later calls into no-ops, so the fragment is not replaced again and
		// the listener is not registered twice.
		if(!inited){
			inited = true;
			Fragment wfragment = new WelcomeMenuFragment();
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.dfragment, wfragment);
			ft.commit();
			mDrawerLayout.setDrawerListener(this);
			mDrawer = mDrawerLayout.findViewById(R.id.dfragment);
		}
	}
	
	/**
	 * init must run first, because mDrawer is only assigned there. If the drawer is shown it is
	 * closed, otherwise it is opened.
	 */
	public void toggle(){
		if(mDrawer.isShown()){
			mDrawerLayout.closeDrawer(mDrawer);
		}else{
			mDrawerLayout.openDrawer(mDrawer);
		}
	}
	@Override
	public void onDrawerSlide(View arg0, float arg1) {
		
	}

	@Override
	public void onDrawerOpened(View arg0) {
		
	}

	@Override
	public void onDrawerClosed(View arg0) {
		
	}

	@Override
	public void onDrawerStateChanged(int arg0) {
		
	}

}
