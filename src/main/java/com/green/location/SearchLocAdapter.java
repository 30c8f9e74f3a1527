/*
 * Adapts a list of SearchLocationInfo into two-line rows inflated from one layout, reusing a
 * recycled row when the list passes one. The second line shows the address for an entry flagged
 * nearBy and the district for any other entry.
 */
package com.green.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.data.SearchLocationInfo;

import java.util.ArrayList;

/**
 * Place rows: the place name and, under it, its address or district.
 */
public class SearchLocAdapter extends ArrayAdapter<SearchLocationInfo> {

	public SearchLocAdapter(Context context, ArrayList<SearchLocationInfo> list) {
		super(context, R.layout.layout_item_search_loc, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only when no recycled row is passed in; both texts are set again below, so a
		// reused row keeps no stale data.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_search_loc, parent, false);
		}
		SearchLocationInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.place_name)).setText(info.buildingName);
		((TextView) convertView.findViewById(R.id.place_district)).setText(info.nearBy ? info.address : info.district);
		return convertView;
	}
}
