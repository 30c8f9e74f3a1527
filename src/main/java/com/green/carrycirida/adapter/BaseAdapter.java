/*
 * Holds the item list for list adapters and answers count, item and id queries from it. The list
 * is created on the first add, addAll or insert, so until then getCount returns 0 and getItem
 * returns null. Each mutator locks one private object but never calls notifyDataSetChanged, so
 * callers must do that themselves. The two-argument addAll also records whether more items are
 * available, which hasMore reports.
 */
package com.green.carrycirida.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected List<T> data;
	private final Object mLock = new Object();
	protected Context mContext;
	protected boolean hasMore;

	public BaseAdapter(Context context) {
		mContext = context;
	}

	public void add(T object) {
		synchronized (mLock) {
			if (data == null) {
				data = new ArrayList<T>();
			}
			data.add(object);
		}
	}

	public void addAll(List<T> data) {
		synchronized (mLock) {
			if (this.data == null) {
				this.data = new ArrayList<T>();
			}
			this.data.addAll(data);
		}
	}

	@SuppressWarnings("unchecked")
	public void addAll(T... items) {
		synchronized (mLock) {
			if (data == null) {
				data = new ArrayList<T>();
			}
			Collections.addAll(data, items);
		}
	}

	/**
	 * The index must lie between 0 and the current size, so on a freshly created list only 0 is
	 * accepted.
	 */
	public void insert(T object, int index) {
		synchronized (mLock) {
			if (data == null) {
				data = new ArrayList<T>();
			}
			data.add(index, object);
		}
	}

	/**
	 * Removes only the first element equal to the argument; a list that was never created is left
	 * alone.
	 */
	public void remove(T object) {
		synchronized (mLock) {
			if (data != null) {
				data.remove(object);
			}
		}
	}

	/**
	 * Returns the live list itself, or null before the first add, so changes made through it
	 * bypass the lock.
	 */
	public List<T> getData() {
		return data;
	}

	public void clear() {
		synchronized (mLock) {
			if (data != null) {
				data.clear();
			}
		}
	}

	public void sort(Comparator<? super T> comparator) {
		synchronized (mLock) {
			if (data != null) {
				Collections.sort(data, comparator);
			}
		}
	}

	/**
	 * The flag is written outside the lock, before the items are appended.
	 */
	public void addAll(List<T> data, boolean hasMore) {
		this.hasMore = hasMore;
		addAll(data);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move whenever items are inserted or removed.
		return position;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
