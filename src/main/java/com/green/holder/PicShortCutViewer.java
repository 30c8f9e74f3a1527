/*
 * Shows a row of square image thumbnails and opens the picked-photos page when the row is tapped.
 * init must run before showPics, because it finds the views and sets the click listener. showPics
 * stores the path list as the tag of the list view and builds one item per path, and onClick reads
 * that tag back to pass the paths on.
 */
package com.green.holder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.green.carrycirida.CommonFragmentActivity;
import com.green.carrycirida.R;
import com.green.carrycirida.fragment.BaseFragment;
import com.green.carrycirida.fragment.CarryPhotoFragment;
import com.green.utils.UiUtil;

import java.io.File;
import java.util.List;

public class PicShortCutViewer implements android.view.View.OnClickListener {
	
	/* 图片滚动栏*/
	private View mLayoutHorScroll;//滚动栏
	private ViewGroup mLayoutPicList;//列表
	private ViewGroup mLayoutShowPics;
	private Context mContext;
	
	BaseFragment mFragment;
	
	/**
	 * parent must contain the three view ids used here, or the listener calls below fail on a null
	 * view.
	 */
	public void init(Context c,View parent,BaseFragment fragment){

		mLayoutHorScroll = parent.findViewById(R.id.layout_hor_piclist);
		mLayoutPicList = (ViewGroup) parent.findViewById(R.id.hlv_hor_piclist);
		mLayoutShowPics = (ViewGroup) parent.findViewById(R.id.layout_show_pic);

		mLayoutPicList.setOnClickListener(this);
        mLayoutShowPics.setOnClickListener(this);
		mContext = c;
		mFragment = fragment;
	}
	
	/*多图列表*/
	public void showPics(List<String> picList){
		// A null or empty list returns early, leaving the views in whatever visibility and content
		// they already had.
		if(picList == null || picList.size() == 0){ 
			return;
		}else {
			mLayoutHorScroll.setVisibility(View.VISIBLE);
			mLayoutShowPics.setVisibility(View.VISIBLE);
			// The tag is the only place onClick finds the paths, so it must be set whenever the
			// items are rebuilt.
			mLayoutPicList.setTag(picList);
			
			// 展示附件列表
			mLayoutPicList.removeAllViews();
			int sw = UiUtil.getScreenWidth(mContext) ;
			// Example: a 1080-pixel-wide screen gives 270-pixel square items.
			int itemSize= (sw/4);
			LayoutInflater inflater =LayoutInflater.from(mContext);
			for(int i=0;i<picList.size();i++) {
				View v=inflater.inflate(R.layout.item_photo, null);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
				v.setLayoutParams(params);
				
				// These margins are set on the same params object the view already holds, so they
				// still apply. Neighbours each add 5dp, giving 10dp gaps and no margin at the
				// outer ends.
				if (i != 0) {
					params.leftMargin = UiUtil.dip2px(mContext, 5);
				}
				if (i != (picList.size() - 1)) {
					params.rightMargin = UiUtil.dip2px(mContext, 5);
				}
				
				ImageView ivPhoto=( ImageView) v.findViewById(R.id.iv_photo);
				View selectView = v.findViewById(R.id.v_selected);
				selectView.setVisibility(View.GONE);
				Uri uri;
				// Any path containing "http" is treated as a URL; everything else is read as a
				// local file path.
				if (picList.get(i).contains("http")){
					uri = Uri.parse(picList.get(i));
				}else {
					uri = Uri.fromFile(new File(picList.get(i)));
				}
			     //加载预览图
				Glide.with(mContext.getApplicationContext()).load(uri).thumbnail(0.1f).into(ivPhoto);
				mLayoutPicList.addView(v);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hlv_hor_piclist:
		// Both the list and its surrounding layout lead to the same page, with the stored paths as
		// "photos".
		case R.id.layout_show_pic:{
            @SuppressWarnings("unchecked")
            List<String> list = (List<String>) mLayoutPicList.getTag();
            if (list == null || list.size() == 0) {
                return;
            }
            Bundle d = new Bundle();
            d.putStringArray("photos",list.toArray(new String[list.size()]));
            d.putBoolean("isSend", true);
            d.putInt("forWhat", CarryPhotoFragment.sSetResult);
            // Request code 201 identifies this launch when the picked-photos page returns its
            // result.
            CommonFragmentActivity.startPageIntentForResult(mFragment, BaseFragment.sPageIdPickedPhotos, d, 201);
		}
			break;
		default:
			break;
		}
		
	}
}
