/*
 * Adapts a list of CountryInfo to rows showing a name, a dialling code and a flag, grouped by
 * section letters for a sticky-header list and a fast scroller. setList replaces the rows, the
 * section letters and the section start positions together. The two section lists are matched by
 * index, and start positions must be in ascending order because section lookup scans them in
 * order. Headers reuse the row layout with the row views hidden and show the section letter, whose
 * first character is the header id. Flag images are found by reflection in the drawable resources,
 * using the country's English code.
 */
package com.fensaria.chuguotong.ui.view.countrypicker;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersAdapter;
import com.fensaria.chuguotong.vo.entity.CountryInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {

	private Context context;
	/**
	 * The caller's list is kept, not copied, so setList and clearData change it in place.
	 */
	List<CountryInfo> countries;
	private LayoutInflater inflater;
	/** 各分组在列表中的起始位置 */
	private List<Integer> mSelectionIndices;
	/** 分组信息．如{a, b, c,} */
	private String[] mSelectionLetters;

	/**
	 * Holds the views of a list row
	 */
	static class ViewHolder {
		public TextView titleText;
		public TextView codeText;
		public ImageView iconView;

	}

	// support the sticky header and fast scroller
	@Override
	public int getSectionForPosition(int position) {
		// Returns the index just before the first section that starts after the position. For
		// example, with starts [0,5,9], position 6 gives 1 and position 12 gives 2. A position
		// before the first start, or an empty start list, gives -1.
		for (int i = 0; i < mSelectionIndices.size(); i++) {
			if (position < mSelectionIndices.get(i)) {
				return i - 1;
			}
		}
		return mSelectionIndices.size() - 1;
	}

	@Override
	public int getPositionForSection(int section) {

		// With no sections the answer is position 0; any other out-of-range section is clamped to
		// the first or last one.
		if (mSelectionIndices.size() == 0) {
			return 0;
		}
		if (section >= mSelectionIndices.size()) {
			section = mSelectionIndices.size() - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSelectionIndices.get(section);
	}

	@SuppressWarnings("unchecked")
	private int getResId(String resName) {

		// Reads the static int field of that name from R.drawable; an unknown name is logged and
		// gives -1.
		Class drawable = R.drawable.class;
		Field field = null;
		int resId = -1;
		try {
			field = drawable.getField(resName);
			resId = field.getInt(null);
		} catch (Exception e) {
			Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
		}
		return resId;
	}

	public void clearData() {
		if (countries != null && !countries.isEmpty()) {
			countries.clear();
		}
	}

	public CountryListAdapter(Context context, List<CountryInfo> countries) {
		this.context = context;
		this.countries = countries;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSelectionIndices = new ArrayList<Integer>();
	}

	public void setList(List<CountryInfo> listData,
			List<String> selectionLetters, List<Integer> selectionIndices) {
		// Letters are copied into a new array and rows and indices into the existing lists, then
		// the list view is refreshed once.
		mSelectionLetters = new String[selectionLetters.size()];
		selectionLetters.toArray(mSelectionLetters);
		countries.clear();
		countries.addAll(listData);
		mSelectionIndices.clear();
		mSelectionIndices.addAll(selectionIndices);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return countries == null ? 0 : countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CountryInfo ci = countries.get(position);
		CountryListAdapter.ViewHolder holder;
		String contryCode;

		// Try to reuse the view if possible
		if (convertView == null) {
			holder = new CountryListAdapter.ViewHolder();
			convertView = inflater.inflate(R.layout.country_picker_row, null);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.row_title);
			holder.codeText = (TextView) convertView
					.findViewById(R.id.row_code);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.row_icon);

			// Cache the holder
			convertView.setTag(holder);
		} else {
			holder = (CountryListAdapter.ViewHolder) convertView.getTag();
		}

		// Assign the country object
		holder.titleText.setText(ci.getContryName());
		contryCode = ci.getContryCode();
		// For example, 0086 becomes +86; replaceFirst swaps only the first match, which is the
		// leading 00.
		if (!TextUtils.isEmpty(contryCode) && contryCode.startsWith("00")) {
			contryCode = contryCode.replaceFirst("00", "+");
		}
		holder.codeText.setText(contryCode);
		// Look up the flag drawable named after the country's English code
		String enCode = ci.getEnCode();

		// enCode must not be null here; an English code of CN looks up flag_cn.
		String resName = "flag_" + enCode.toLowerCase(Locale.ENGLISH);
		holder.iconView.setImageResource(getResId(resName));

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated header hides the row views, so a recycled header is expected to be
		// one built here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.country_picker_row, parent,
					false);
			ViewFinder.findView(convertView, R.id.row_title).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.row_code).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.row_icon).setVisibility(View.GONE);
		}
		TextView titleView = ViewFinder.findView(convertView, R.id.group_title);
		titleView.setText(getFirstLetter(position));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		if (position >= getCount()) {
			return 0;
		}
		// Rows of the same section share a letter and therefore a header id.
		return getFirstLetter(position).charAt(0);
	}

	public String getFirstLetter(int pos) {
		int sec = getSectionForPosition(pos);
		// Falls back to an empty string when there are no letters or fewer letters than the
		// section index.
		return mSelectionLetters != null && mSelectionLetters.length > sec ? getSections()[sec]
				: "";
	}

	@Override
	public String[] getSections() {
		return mSelectionLetters;
	}

	public int getLetterSelection(String letter) {
		if (mSelectionLetters == null || mSelectionLetters.length <= 0) {
			return -1;
		}
		// Matches letters exactly and case-sensitively, and returns that section's start position.
		for (int i = 0; i < mSelectionLetters.length; i++) {
			if (mSelectionLetters[i].equals(letter)) {
				return mSelectionIndices.get(i);
			}
		}
		return -1;
	}

	public boolean containLetter(String letter) {
		if (mSelectionLetters == null || mSelectionLetters.length <= 0) {
			return false;
		}
		for (String string : mSelectionLetters) {
			if (string.equals(letter)) {
				return true;
			}
		}
		return false;
	}

}
