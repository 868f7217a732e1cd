/*
 * Backs the system message list with one platform single-line row per string. The list starts
 * empty, and the row's TextView is kept in a field that setItemViewParams writes to.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 系统消息列表, 每行一条消息文字. 目前没有消息来源, 列表为空, 界面显示空视图.
 */
public class MsgSystemNewsAdapter extends BaseListAdapter<String> {

	private TextView mTextView;

	public MsgSystemNewsAdapter(Context context) {
		super(context, new ArrayList<String>());
	}

	@Override
	protected void setItemViewCacheIds(View view) {
		// New rows look up text1 the same way recycled rows do, so both paths leave mTextView
		// pointing at the row being bound.
		getItemViewCache(view);
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	protected void getItemViewCache(View view) {
		// Only valid for the row currently being bound; it is overwritten for each row.
		mTextView = (TextView) view.findViewById(android.R.id.text1);
	}

	@Override
	protected void setItemViewParams(String message, int position) {
		mTextView.setText(message);
	}
}
