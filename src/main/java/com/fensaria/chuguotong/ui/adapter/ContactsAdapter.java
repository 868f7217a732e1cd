/*
 * Backs the A-Z contact list with sticky headers. setList copies the contacts, the section letters
 * and the ascending section start positions. Every header lookup maps a row to its section through
 * sectionOf. Rows and headers share the contacts_list_item layout, and each side hides the parts
 * the other shows. getLetterSelection maps a letter back to its first row. The static headerView
 * and sectionOf are also used by CallRateAdapter.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersAdapter;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人 A-Z 列表. 分组由调用方给出 (字母 i 从位置 sectionPositions.get(i) 开始), 每组一个悬停标题.
 */
public class ContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater mInflater;
	private List<ContactEntity> mContacts = new ArrayList<ContactEntity>();
	private List<String> mLetters = new ArrayList<String>();
	/**
	 * Start position of each section, ascending and aligned with mLetters; sectionOf and the
	 * divider check both depend on this.
	 */
	private List<Integer> mPositions = new ArrayList<Integer>();

	public ContactsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** 三个列表都复制一份; 字母和起始位置一一对应, 位置递增 */
	public void setList(List<ContactEntity> contacts, List<String> sectionLetters, List<Integer> sectionPositions) {
		mContacts.clear();
		mContacts.addAll(contacts);
		mLetters.clear();
		mLetters.addAll(sectionLetters);
		mPositions.clear();
		mPositions.addAll(sectionPositions);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public ContactEntity getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_list_item, parent, false);
			// The group title is hidden only when the row is first inflated, because the title is
			// drawn by the separate sticky header view.
			ViewFinder.findView(convertView, R.id.group_title).setVisibility(View.GONE);
		}
		TextView name = ViewFinder.findView(convertView, R.id.userName);
		name.setText(getItem(position).getDisplayName());
		// 每组最后一行不画分隔线
		boolean lastInSection = mPositions.contains(position + 1) || position == getCount() - 1;
		ViewFinder.findView(convertView, R.id.dividerLine).setVisibility(lastInSection ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Header text comes from getFirstLetter, so a row before every section start gets the "#"
		// header.
		return headerView(mInflater, convertView, parent, getFirstLetter(position));
	}

	/** 悬停标题: 复用联系人行布局, 只留 group_title */
	static View headerView(LayoutInflater inflater, View convertView, ViewGroup parent, String title) {
		// Name, photo and divider are hidden only on first inflation; a reused convertView is
		// expected to have been set up here already.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_list_item, parent, false);
			ViewFinder.findView(convertView, R.id.userName).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.userPhoto).setVisibility(View.GONE);
			ViewFinder.findView(convertView, R.id.dividerLine).setVisibility(View.GONE);
		}
		((TextView) ViewFinder.findView(convertView, R.id.group_title)).setText(title);
		return convertView;
	}

	/** 同一组的行共用一个标题 */
	@Override
	public long getHeaderId(int position) {
		return sectionOf(mPositions, position);
	}

	/** 该位置所在组的字母; 没有分组时为 "#" */
	public String getFirstLetter(int position) {
		int section = sectionOf(mPositions, position);
		// For example, with no sections at all, sectionOf returns -1 and every row reports "#".
		return section < 0 ? "#" : mLetters.get(section);
	}

	/** 字母所在组的第一个位置; 没有该字母返回 -1 */
	public int getLetterSelection(String letter) {
		int section = mLetters.indexOf(letter);
		// Example: letters [A,C] with starts [0,5] give 5 for "C" and -1 for "B"; indexOf takes
		// the first match if a letter repeats.
		return section < 0 ? -1 : mPositions.get(section);
	}

	/** 位置所在组的下标 (各组起始位置递增); 在第一组之前为 -1 */
	static int sectionOf(List<Integer> positions, int position) {
		int section = -1;
		// The loop stops at the first start beyond the position, which relies on ascending order.
		// Example: starts [0,3,7] give 1 for position 5 and 2 for position 7.
		for (int i = 0; i < positions.size() && positions.get(i) <= position; i++) {
			section = i;
		}
		return section;
	}
}
