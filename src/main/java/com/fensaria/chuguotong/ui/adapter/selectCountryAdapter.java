/*
 * Backs a country picker list with sticky letter headers and a letter index. setList supplies the
 * countries together with two parallel lists: the section letters and the position where each
 * section starts. The section lookups search those lists to map a row position to its letter and a
 * letter back to a position. Rows and sticky headers inflate the same layout and hide different
 * children: rows hide the group title, while headers show nothing but it.
 */
package com.fensaria.chuguotong.ui.adapter;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class selectCountryAdapter extends BaseAdapter implements SectionIndexer,
		StickyListHeadersAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<CountryInfo> countryList;

	/**
	 * Starting row position of each section, parallel to mSelectionLetters; the lookups assume
	 * ascending order and equal length.
	 */
	private List<Integer> mSelectionIndices;
	private String mSelectionLetters[];

	public selectCountryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		countryList = new ArrayList<CountryInfo>();
		mSelectionIndices = new ArrayList<Integer>();
	}

	/**
	 * Replaces all data at once so the letters, start positions and rows stay consistent before
	 * the list redraws.
	 */
	public void setList(List<CountryInfo> list, List<String> selectionLetters,
			List<Integer> indices) {
		mSelectionLetters = new String[selectionLetters.size()];
		selectionLetters.toArray(mSelectionLetters);
		countryList.clear();
		countryList.addAll(list);
		mSelectionIndices.clear();
		mSelectionIndices.addAll(indices);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (countryList == null) {
			return 0;
		} else {
			return countryList.size();
		}
	}

	@Override
	public CountryInfo getItem(int position) {
		return countryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The group title is hidden only on first inflation, so recycled rows keep it hidden.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_country_list_item,
					parent, false);
			// 如果是真正的ItemView，则把Title隐藏掉；如果是StrickyHeaderView，则不变
			ViewFinder.findView(convertView, R.id.select_country_group_title)
					.setVisibility(View.GONE);
		}
		View dividerLine = ViewFinder.findView(convertView, R.id.dividerLine);
		TextView countryNameView = ViewFinder.findView(convertView,
				R.id.countryname);
		TextView countryCodeView = ViewFinder.findView(convertView,
				R.id.countrycode);
		ImageView flagImage = ViewFinder.findView(convertView,
				R.id.countryimage);

		CountryInfo info = countryList.get(position);

		// Hides the divider when the next row begins a new letter; for the last row,
		// getHeaderId(position+1) returns 0, which hides it there too.
		if (getHeaderId(position) != getHeaderId(position+1)) {
			dividerLine.setVisibility(View.GONE);
		} else {
			dividerLine.setVisibility(View.VISIBLE);
		}
		countryNameView.setText(info.getContryName());

		String countrycode = info.getContryCode();
		// Rewrites an international prefix for display, e.g. "0086" becomes "+86"; only the first
		// "00" is replaced.
		if (!TextUtils.isEmpty(countrycode) && countrycode.startsWith("00")) {
			countrycode = countrycode.replaceFirst("00", "+");
		}
		countryCodeView.setText(countrycode);
		// Builds the drawable name from the English code, e.g. "CN" gives "flag_cn";
		// Locale.ENGLISH keeps the lowercasing independent of the device locale.
		flagImage.setImageResource(getResId("flag_"
				+ info.getEnCode().toLowerCase(Locale.ENGLISH)));
		return convertView;
	}

	static class ViewHolder {
		public TextView countryNameView;
		public TextView countryCodeView;
		public ImageView flagImageView;
	}

	/**
	 * Looks the drawable up by field name on R.drawable via reflection, logging and returning -1
	 * when no such field exists.
	 */
	@SuppressWarnings("rawtypes")
	private int getResId(String drawableName) {
		try {
			java.lang.Class res = R.drawable.class;
			java.lang.reflect.Field field = res.getField(drawableName);
			return field.getInt(null);
		} catch (Exception e) {
			Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
			return -1;
		}
	}

	/**
	 * Uses the section letter's character code as the id, e.g. "A" gives 65, so all rows under one
	 * letter share a header.
	 */
	@Override
	public long getHeaderId(int position) {
		if (position >= getCount()) {
			return 0;
		}
		String letter = getFirstLetter(position);
		return letter.charAt(0);
	}

	public String getFirstLetter(int position) {
		int section = getSectionForPosition(position);
		String letter = "";
		// Returns an empty string when no letters have been set or the section lies beyond the
		// letter array.
		if (mSelectionLetters != null && mSelectionLetters.length > section) {
			letter = getSections()[section];
		}
		return letter;
	}

	@Override
	public String[] getSections() {
		return mSelectionLetters;
	}

	/**
	 * Returns the start position of the section whose letter matches, or -1 when no section
	 * matches or no letters are set.
	 */
	public int getLetterSelection(String letter) {
		if (mSelectionLetters == null || mSelectionLetters.length <= 0) {
			return -1;
		}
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
		for (String item : mSelectionLetters) {
			if (item.equals(letter)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		// Clamps the section into range, e.g. section 5 with three sections gives the start of
		// section 2; with no sections the result is 0.
		if (mSelectionIndices.size() != 0) {
			if (section >= mSelectionIndices.size()) {
				section = mSelectionIndices.size() - 1;
			} else if (section < 0) {
				section = 0;
			}
			position = mSelectionIndices.get(section);
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Finds the first start greater than the position and returns the section before it, e.g.
		// starts [0,3,7] with position 5 give 1; positions past the last start give the last
		// section.
		for (int i = 0; i < mSelectionIndices.size(); i++) {
			if (position < mSelectionIndices.get(i)) {
				return i - 1;
			}
		}
		return mSelectionIndices.size() - 1;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated header hides the row's children; a recycled header view already
		// has them hidden.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.select_country_list_item,
					parent, false);
			// 如果是StickyHeaderView，则把除了StickyHeaderView里的其他View都隐藏掉
			ViewFinder.findView(convertView, R.id.countryname).setVisibility(
					View.GONE);
			ViewFinder.findView(convertView, R.id.countrycode).setVisibility(
					View.GONE);
			ViewFinder.findView(convertView, R.id.countryname).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.dividerLine).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.countryimage).setVisibility(
					View.GONE);

		}
		TextView text = ViewFinder.findView(convertView,
				R.id.select_country_group_title);
		String headerText = this.getFirstLetter(position);
		text.setText(headerText);
		return convertView;
	}
}
