/*
 * Turns a list of strings into centered gray TextViews for a wheel widget. setData must run before
 * the wheel asks for items, since mData starts null and getItemsCount and getItem read it
 * directly. setItemSize only affects views created after it is called.
 */
package com.green.carrycirida.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.green.carrycirida.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelTextAdapter implements WheelViewAdapter{
	ArrayList<String> mData=null;
	/**
	 * -1 matches MATCH_PARENT, so items fill the wheel's width unless setItemSize changes it.
	 */
	int mWidth=-1;
	int mHeight=ViewGroup.LayoutParams.WRAP_CONTENT;
	Context mContext;
	public WheelTextAdapter(Context context) {
		mContext=context;
	}
	
	public List<String> getDatas(){
		return mData;
	}
	public void setData(ArrayList<String> data) {
		mData = data;
	}
	public void setItemSize(int width,int height){
		mWidth=width;
		mHeight=height;
	}
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}

	@Override
	public View getItem(int position, View convertView, ViewGroup parent) {
		TextView textView=null;
        // Styling is applied only when a view is first built; a reused view keeps that styling and
        // only gets new text.
        if (convertView == null) {
        	convertView=new TextView(mContext);
        	convertView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
        	textView=(TextView)convertView;
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(18);
			textView.setTextColor(mContext.getResources().getColor(R.color.text_gray));
        }
        if (textView==null)
        	textView=(TextView)convertView;
        String info=mData.get(position);
        textView.setText(info);
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

}
