/*
 * Drives an endlessly cycling image pager. With two or more items, getCount reports
 * Integer.MAX_VALUE pages, and instantiateItem maps each page back to an item by taking the
 * position modulo the cycle length. Pages are views held in a RecycleBin queue: destroyItem
 * returns detached pages to it, and instantiateItem takes one out, loads its picture and attaches
 * a click handler that opens the item's link. notifyDataSetChanged must run after every data
 * change, because it sets the cycle length and jumps the pager to a start page near the middle.
 */
package com.green.carrycirida.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.green.bm.ImageDownloader;
import com.green.carrycirida.R;
import com.green.data.PlayPicItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class AutoFlingAdapter extends PagerAdapter {
	private Context mContext;
	private RecycleBin mRecycleBin;
	private final Object mLock = new Object();
	protected List<PlayPicItem> data;
	private ViewPager mViewPager;
	private static final int COUNT = Integer.MAX_VALUE;
	private int mInitPosition;
	/**
	 * Integer.MAX_VALUE / 2 is 1073741823, which leaves about a billion pages to swipe in either
	 * direction.
	 */
	public static final int INIT_POSITION = COUNT / 2;
	public static final int CYCLE_COUNT = 3;
	/**
	 * Set only in notifyDataSetChanged; instantiateItem takes positions modulo it, so that call
	 * has to come before any page is built.
	 */
	private int mCycleCount;

	public AutoFlingAdapter(Context context, ViewPager container) {
		mViewPager = container;
		mContext=context;
		mRecycleBin = new RecycleBin(context, container);
	}

	@Override
	public int getCount() {
		int count = 0;
		if(data == null||data.isEmpty()){
			count = 0;
		}else{
			// A single item yields one page, so it does not cycle.
			count = data.size() == 1? 1 : COUNT;
		}

		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mRecycleBin.getScrapView();
		ViewHolder holder = (ViewHolder) view.getTag();
		// With 4 items, the start page 1073741820 maps to item 0 and page 1073741821 maps to item
		// 1.
		position = position % mCycleCount;
		PlayPicItem item = data.get(position);
		// The item is stored under its own key so the holder tag stays intact, and the click
		// listener reads it back; a recycled view therefore opens the link of the item it
		// currently shows.
		view.setTag(R.id.item, item);
		// An empty picPath skips loading, so a reused view keeps the picture it showed before.
		if(!TextUtils.isEmpty(item.picPath))
		ImageDownloader.INSTANCE.load(holder.image, item.picPath);
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PlayPicItem item = (PlayPicItem) v.getTag(R.id.item);
				if(item!=null){
					String tagUrl= item.viewPath;
					if(!TextUtils.isEmpty(tagUrl)){
						if(!tagUrl.contains("http://") && !tagUrl.contains("https://")){
							tagUrl = "http://"+tagUrl;
						}
						Uri uri =Uri.parse(tagUrl);
						Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
						mContext.startActivity(intent);
					}
				}
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view returned by instantiateItem, which is why isViewFromObject
		// compares identity.
		View recycle = (View) object;
		if (recycle != null) {
			container.removeView(recycle);
			mRecycleBin.addScrapView(recycle);
		}
	}

	public void add(PlayPicItem object) {
		synchronized (mLock) {
			if (data == null) {
				data = new ArrayList<PlayPicItem>();
			}
			data.add(object);
		}
	}

	public void addAll(List<PlayPicItem> data) {
		synchronized (mLock) {
			if (this.data == null) {
				this.data = new ArrayList<PlayPicItem>();
			}
			this.data.addAll(data);
		}
	}

	public void addAll(PlayPicItem... items) {
		synchronized (mLock) {
			if (this.data == null) {
				this.data = new ArrayList<PlayPicItem>();
			}
			Collections.addAll(this.data, items);
		}
	}

	public void clear() {
		synchronized (mLock) {
			if (this.data != null) {
				this.data.clear();
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// An empty list falls back to CYCLE_COUNT so the modulo below never divides by zero.
		mCycleCount = data == null || data.isEmpty() ? CYCLE_COUNT : data
				.size();
		// Rounds INIT_POSITION down to a multiple of the cycle length: with 4 items, 1073741823 %
		// 4 is 3, which gives 1073741820, the page showing item 0.
		mInitPosition = INIT_POSITION - INIT_POSITION % mCycleCount;
		// Sets ViewPager's private mFirstLayout field through reflection; if the field cannot be
		// found or set, the exception is printed and the refresh still goes ahead.
		try {
			Field mFirstLayout = ViewPager.class
					.getDeclaredField("mFirstLayout");
			mFirstLayout.setAccessible(true);
			mFirstLayout.set(mViewPager, true);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		super.notifyDataSetChanged();
		// Runs after super.notifyDataSetChanged so that the pager already sees the new page count
		// when it jumps.
		mViewPager.setCurrentItem(mInitPosition);
	}

	/**
	 * A FIFO of detached pages. getScrapView inflates a new page only when the queue is empty, so
	 * the number of inflated views grows only up to the most pages attached at the same time.
	 */
	class RecycleBin {
		private Queue<View> queue;
		private LayoutInflater mInflater;
		private ViewGroup mContainer;

		public RecycleBin(Context context, ViewGroup container) {
			queue = new LinkedList<View>();
			mInflater = LayoutInflater.from(context);
			mContainer = container;
		}

		public int getVolume() {
			return queue.size();
		}

		public void addScrapView(View view) {
			queue.add(view);
		}

		public View getScrapView() {
			return queue.size() > 0 ? queue.poll() : getItemView();
		}

		private View getItemView() {
			View item = mInflater.inflate(R.layout.view_auto_fling, mContainer,
					false);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) item.findViewById(R.id.iv_image);
			item.setTag(holder);
			return item;
		}

		public void clear() {
			queue.clear();
		}
	}

	class ViewHolder {
		private ImageView image;
	}
}
