/*
 * Base for list adapters that keep the current row's child views in subclass fields. getView sets
 * those fields for the row it returns and fills them in the same call, so a subclass's view fields
 * always refer to the row being bound at that moment.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类. getView 是模板: 新建行时 getItemView + setItemViewCacheIds, 复用行时 getItemViewCache,
 * 最后 setItemViewParams 填数据. 列表按引用持有, 可以为 null.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;
	protected LayoutInflater mInflater;

	public BaseListAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/** 换成新的列表并刷新 */
	public void setDisplayList(List<T> list) {
		// Keeps the caller's list itself, so later changes to it show after the next
		// notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// No null check; the list view asks only for positions below getCount, which is 0 for a
		// null list.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getItemView(mInflater, parent);
			// The cache step must run before setItemViewParams, since subclasses bind through
			// fields that only these calls set.
			setItemViewCacheIds(convertView);
		} else {
			getItemViewCache(convertView);
		}
		setItemViewParams(getItem(position), position);
		return convertView;
	}

	/** 新建的行: 找出子控件并缓存 (通常存进行的 tag) */
	protected abstract void setItemViewCacheIds(View view);

	/** 创建一行 */
	protected abstract View getItemView(LayoutInflater inflater, ViewGroup parent);

	/** 复用的行: 取回缓存的子控件 */
	protected abstract void getItemViewCache(View view);

	/** 用数据填充当前缓存的子控件 */
	protected abstract void setItemViewParams(T item, int position);
}
