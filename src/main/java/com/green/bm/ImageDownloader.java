/*
 * Enum singleton that hands each url and view to Glide, bound to the application context given to
 * initImageDownloader, or to the view's own application context before that call.
 */
package com.green.bm;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads images from URLs into views, through Glide.
 */
public enum ImageDownloader {
	INSTANCE;

	private Context mContext;

	public void initImageDownloader(Context context) {
		mContext = context.getApplicationContext();
	}

	public void load(ImageView view, String url) {
		Glide.with(mContext != null ? mContext : view.getContext().getApplicationContext()).load(url).into(view);
	}
}
