/*
 * Lists help questions from a string array, one custom HelpItemView per row; a null array gives an
 * empty list.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.view.HelpItemView;

public class HelperAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] questions;

	public HelperAdapter(Context ctx, String[] questions) {
		mContext = ctx;
		this.questions = questions;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.length;
	}

	@Override
	public String getItem(int index) {
		return questions[index];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		HelpItemView itemView;
		// New rows are built in code rather than inflated; recycled rows are cast back, which
		// assumes the list only hands back views this adapter made.
		if (convertView == null) {
			itemView = new HelpItemView(mContext);
			itemView.setBackgroundResource(R.drawable.list_item_selector);
			// Left non-clickable so the row does not consume the touch itself and the list's own
			// item click handling still receives it.
			itemView.setClickable(false);
		} else {
			itemView = (HelpItemView) convertView;

		}
		String content = getItem(pos);
		itemView.setLabel(content);
		return itemView;
	}
}
