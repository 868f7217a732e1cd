/*
 * Shows recharge records in the platform's two-line list row, amount on top and recharge time
 * below.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensaria.chuguotong.vo.entity.AccountsRHEntry;

import java.util.List;

/**
 * 充值记录: 每行 充值金额 / 充值时间.
 */
public class AccountsRechargeHistoryAdapter extends BaseListAdapter<AccountsRHEntry> {

	private TextView mAmountView;
	private TextView mTimeView;

	public AccountsRechargeHistoryAdapter(Context context) {
		// Starts with no list, so the count is 0 until setList is called.
		super(context, null);
	}

	/** 显示服务器返回的记录列表 (按引用持有) */
	public void setList(List<AccountsRHEntry> list) {
		setDisplayList(list);
	}

	@Override
	protected void setItemViewCacheIds(View view) {
		// New and reused rows both look up the two TextViews by id; nothing is kept in the row's
		// tag.
		getItemViewCache(view);
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	protected void getItemViewCache(View view) {
		// The views are held in fields and are valid only for the row getView binds next.
		mAmountView = (TextView) view.findViewById(android.R.id.text1);
		mTimeView = (TextView) view.findViewById(android.R.id.text2);
	}

	@Override
	protected void setItemViewParams(AccountsRHEntry entry, int position) {
		// An amount of 50 shows as the label text followed by 50.
		mAmountView.setText("充值金额: " + entry.getAmount());
		mTimeView.setText(entry.getRefillingtime());
	}
}
