/*
 * Feeds a country code list with sticky letter headers and a letter index. setList takes the
 * countries plus two parallel lists: the section letters and the position of each letter's first
 * country. The section methods answer lookups from those two lists. Headers come from each
 * country's first letter, so rows with the same letter must be adjacent to share one header block.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersAdapter;
import com.fensaria.chuguotong.vo.entity.CountryInfo;

import java.util.ArrayList;
import java.util.List;

public class ContryCodeAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CountryInfo> contryList;

	/**
	 * Section letters in order; entry i pairs with entry i of mSelectionIndices.
	 */
	private String[] mSelectionLetters;
	private List<Integer> mSelectionIndices;
	/**
	 * Position of the row most recently bound by getView, which depends on binding order rather
	 * than on what is at the top of the screen.
	 */
	private int mCurrentPosition;

	public ContryCodeAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		contryList = new ArrayList<CountryInfo>();
		mSelectionIndices = new ArrayList<Integer>();
	}

	/**
	 * The country list and both parallel lists must be non-null; the letters and first-letter
	 * positions must have the same length and order.
	 */
	public void setList(List<CountryInfo> list, List<String> sectionLetters, List<Integer> firstLetterIndex) {
		mSelectionLetters = new String[sectionLetters.size()];
		sectionLetters.toArray(mSelectionLetters);
		contryList.clear();
		contryList.addAll(list);
		mSelectionIndices.clear();
		mSelectionIndices.addAll(firstLetterIndex);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contryList == null ? 0 : contryList.size();
	}

	@Override
	public CountryInfo getItem(int index) {
		return contryList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contry_list_item, parent, false);
			ViewFinder.findView(convertView, R.id.abroad_setfloornum_contryname);
			ViewFinder.findView(convertView, R.id.abroad_setfloornum_contrycode);
		}

		CountryInfo countryinfo = getItem(pos);
		mCurrentPosition = pos;

		TextView textViewName = ViewFinder.findView(convertView, R.id.abroad_setfloornum_contryname);
		TextView textViewCode = ViewFinder.findView(convertView, R.id.abroad_setfloornum_contrycode);

		textViewName.setText(countryinfo.getContryName());
		textViewCode.setText(countryinfo.getContryCode());

		return convertView;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Reuses the contact list row layout as a header by hiding its name, photo and
			// divider, leaving only the group title.
			convertView = mInflater.inflate(R.layout.contacts_list_item, parent, false);
			ViewFinder.findView(convertView, R.id.userName).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.userPhoto).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.dividerLine).setVisibility(View.GONE);
		}

		TextView firstLetter = ViewFinder.findView(convertView, R.id.group_title);
		CountryInfo country = getItem(position);
		firstLetter.setText(String.valueOf(country.getFirstLetter()));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		CountryInfo country = getItem(position);
		// Every country with the same first letter gives the same id, so they share one header.
		return country.getFirstLetter();
	}

	public String[] getSections() {
		return mSelectionLetters;
	}

	/**
	 * Returns the first position for the letter, or -1 if the letter is absent or no sections are
	 * set; with letters [A, B, C] and indices [0, 5, 12], "B" gives 5.
	 */
	public int getLetterSelection(String targetLetter) {

		if (mSelectionLetters != null && mSelectionLetters.length > 0) {
			for (int i = 0; i < mSelectionLetters.length; i++) {
				if (mSelectionLetters[i].equals(targetLetter)) {
					return mSelectionIndices.get(i);
				}
			}
		}
		return -1;
	}

	public boolean containLetter(String targetLetter) {

		if (mSelectionLetters != null && mSelectionLetters.length > 0) {
			for (String letter : mSelectionLetters) {
				if (letter.equals(targetLetter)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Out-of-range section indexes are clamped. With indices [0, 5, 12], section 7 becomes 2 and
	 * gives 12, and section -1 becomes 0 and gives 0. With no sections the result is 0.
	 */
	public int getPositionForSection(int sectionIndex) {
		int position = 0;
		if (mSelectionIndices.size() != 0) {
			if (sectionIndex >= mSelectionIndices.size()) {
				sectionIndex = mSelectionIndices.size() - 1;
			} else if (sectionIndex < 0) {
				sectionIndex = 0;
			}
			position = mSelectionIndices.get(sectionIndex);
		}
		return position;
	}

	/**
	 * Finds the first section starting after the position and returns the one before it, so the
	 * indices must be ascending. With [0, 5, 12], position 7 gives 1 and position 12 or more gives
	 * 2; a position before the first index gives -1.
	 */
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSelectionIndices.size(); i++) {
			if (position < mSelectionIndices.get(i)) {
				return i - 1;
			}
		}
		return mSelectionIndices.size() - 1;
	}

}
