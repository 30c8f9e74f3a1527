/*
 * Adapts city items for a fast-scroll list. The constructor walks the items once to record each
 * distinct index letter and the position of its first item. getView uses that table to decide
 * which rows show a header, and the two SectionIndexer lookups convert between letters and
 * positions.
 */
package com.green.carrycirida.city;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.green.carrycirida.R;
import com.green.carrycirida.city.widget.ContactItemInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * City rows with a letter header above the first city of each letter. The letters are also the
 * sections of the list's index scroller. Search results show no headers.
 */
public class CityAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
	private int resource;
	private boolean inSearchMode = false;
	/**
	 * Parallel lists: sections.get(i) is a letter and sectionPositions.get(i) is the position of
	 * its first item. Both are filled only in the constructor.
	 */
	private List<String> sections = new ArrayList<String>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();

	public CityAdapter(Context context, int resource, List<ContactItemInterface> items) {
		super(context, resource, items);
		this.resource = resource;
		// Only the first item with a letter opens its section, so items should come sorted by
		// letter. With letters A, A, B, A the sections are A at 0 and B at 2, and item 3 gets no
		// header.
		for (int i = 0; i < items.size(); i++) {
			String index = items.get(i).getItemForIndex();
			if (index != null && !sections.contains(index)) {
				sections.add(index);
				sectionPositions.add(i);
			}
		}
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		ContactItemInterface item = getItem(position);
		TextView section = (TextView) convertView.findViewById(R.id.sectionTextView);
		String index = item.getItemForIndex();
		int sectionIndex = sections.indexOf(index);
		// The emptiness test runs before the lookup, so an item without a letter, whose indexOf
		// gives -1, never reaches sectionPositions.get.
		if (!inSearchMode && !TextUtils.isEmpty(index) && sectionPositions.get(sectionIndex) == position) {
			section.setText(index);
			section.setVisibility(View.VISIBLE);
		} else {
			section.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.cityName)).setText(item.getDisplayInfo());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionPositions.isEmpty()) {
			return 0;
		}
		// A section past the last one maps to the last start: with starts 0, 5 and 9, section 7
		// gives 9.
		return sectionPositions.get(Math.min(sectionIndex, sectionPositions.size() - 1));
	}

	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		// Keeps the last section starting at or before the position: with starts 0, 5 and 9,
		// position 6 gives section 1, and a position before every start gives 0.
		for (int i = 0; i < sectionPositions.size(); i++) {
			if (sectionPositions.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}
}
