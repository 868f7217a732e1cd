/*
 * Shows rate entries in a list with sticky headers. setList copies the rates, the section titles
 * and the section start positions. Each row's header is the section whose start position is at or
 * before that row. Header ids and header text both come from ContactsAdapter.sectionOf, so the
 * positions must be ascending and must line up index by index with the titles. The outgoing flag
 * passed to setList sets the second-line format for every row until the next setList call.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersAdapter;
import com.fensaria.chuguotong.vo.entity.RateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资费列表, 按始发国家分组 (悬停标题). 每行: 费率名称 资费 / 线路.
 * 拨打 (outgoing) 的线路显示 "始发国家 → 目的国家", 接听只显示目的国家.
 */
public class CallRateAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater mInflater;
	private List<RateEntity> mRates = new ArrayList<RateEntity>();
	/**
	 * Section titles; entry i is the header text for the section that starts at mPositions entry
	 * i.
	 */
	private List<String> mSections = new ArrayList<String>();
	/**
	 * First row position of each section, in ascending order, as sectionOf requires.
	 */
	private List<Integer> mPositions = new ArrayList<Integer>();
	/**
	 * Only setList changes this; clearList leaves the previous value in place.
	 */
	private boolean mOutgoing;

	public CallRateAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** 复制一份 (解析结果的列表会被下一次回复清空); 组标题和起始位置一一对应 */
	public void setList(List<RateEntity> rates, List<String> sections, List<Integer> positions, boolean outgoing) {
		mRates.clear();
		mRates.addAll(rates);
		mSections.clear();
		mSections.addAll(sections);
		mPositions.clear();
		mPositions.addAll(positions);
		mOutgoing = outgoing;
		notifyDataSetChanged();
	}

	public void clearList() {
		mRates.clear();
		mSections.clear();
		mPositions.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRates.size();
	}

	@Override
	public RateEntity getItem(int position) {
		return mRates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the platform two-line layout: text1 holds the rate name and price, and text2
			// holds the route.
			convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		RateEntity rate = getItem(position);
		((TextView) ViewFinder.findView(convertView, android.R.id.text1)).setText(rate.getRatename() + "  " + rate.getRate());
		((TextView) ViewFinder.findView(convertView, android.R.id.text2)).setText(mOutgoing
				? rate.getOrg_countryname() + " → " + rate.getDest_countryname() : rate.getDest_countryname());
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// This is -1 when the row lies before the first section start; for example, starts [2,5]
		// and position 1 give -1, and the header then shows an empty title instead of indexing
		// mSections.
		int section = (int) getHeaderId(position);
		return ContactsAdapter.headerView(mInflater, convertView, parent, section < 0 ? "" : mSections.get(section));
	}

	/** 所在组的下标 (同组的行共用一个标题) */
	@Override
	public long getHeaderId(int position) {
		// Example: starts [0,3,7] and position 5 give section 1, so rows 3 to 6 share one header
		// id and one header.
		return ContactsAdapter.sectionOf(mPositions, position);
	}
}
