package com.green.carrycirida.city.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The city list. With fast scroll on, its letter index comes from the adapter's sections; search
 * results scroll without it.
 */
public class ContactListViewImpl extends ListView {

	public ContactListViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInSearchMode(boolean inSearchMode) {
		// The letter sections belong to the full list, so the index is turned off while searching.
		setFastScrollEnabled(!inSearchMode);
	}
}
