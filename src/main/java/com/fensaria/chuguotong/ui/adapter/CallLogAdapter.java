/*
 * Binds call log entries into rows that reuse the missed-call adapter's view holder and row
 * layout, and switches between the list and an empty view whenever a count is asked for. Each
 * row's holder is stored in its tag when the row is made and read back on reuse. The arrow area of
 * each row carries its entry as a tag, which the click handler reads to open the contact detail
 * page.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.activity.ContactsDetailActivity;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuListView;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;
import com.lanmetec.support.search.utils.SearchUtil;

import java.util.ArrayList;

/**
 * 通话记录列表 (每个号码一行). 和未接来电列表一样自己切换列表和空视图; 行右侧箭头打开联系人详情的通话记录页.
 */
public class CallLogAdapter extends BaseListAdapter<AllCallEntry> implements View.OnClickListener {

	private View mListView;
	private View mEmptyView;
	private MsgMissedCallAdapter.MissedCallViewHolder mHolder;

	public CallLogAdapter(Context context, ArrayList<AllCallEntry> list, SwipeMenuListView listView, View emptyView) {
		super(context, list);
		mListView = listView;
		mEmptyView = emptyView;
	}

	@Override
	public int getCount() {
		// Visibility changes as a side effect of getCount, which the list view calls after data
		// changes, so the empty view follows the data with no separate call.
		boolean empty = mList == null || mList.isEmpty();
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
		return empty ? 0 : mList.size();
	}

	@Override
	protected void setItemViewCacheIds(View view) {
		// Kept in a field so setItemViewParams, called next in getView, writes into this row.
		mHolder = newHolder(view);
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.call_item_miss_records_entry, parent, false);
	}

	@Override
	protected void getItemViewCache(View view) {
		mHolder = (MsgMissedCallAdapter.MissedCallViewHolder) view.getTag();
	}

	/** 有名字: 名字 / 号码 + 类型; 没有名字: 号码 (或 "未知号码") / 类型 */
	@Override
	protected void setItemViewParams(AllCallEntry entry, int position) {
		// With a name, a missed call from 12345 shows the name over "12345  未接来电"; without a name
		// and number, the row shows "未知号码" over the type.
		String number = entry.getViewNumber();
		String name = entry.getDisplayname();
		String type = getCallTypeLabel(entry);
		if (!TextUtils.isEmpty(name)) {
			mHolder.nameView.setText(name);
			mHolder.numberView.setText(number + "  " + type);
		} else {
			mHolder.nameView.setText(TextUtils.isEmpty(number) ? "未知号码" : number);
			mHolder.numberView.setText(type);
		}
		mHolder.dateView.setText(SearchUtil.formatSessionTime(entry.getLongDate(), mContext));
		mHolder.arrowLayout.setOnClickListener(this);
		// The tag is set on every bind, so a reused row's arrow opens the entry now shown, not the
		// earlier one.
		mHolder.arrowLayout.setTag(entry);
	}

	@Override
	public void onClick(View v) {
		AllCallEntry entry = (AllCallEntry) v.getTag();
		// A null display name is passed on as "".
		String name = entry.getDisplayname() == null ? "" : entry.getDisplayname();
		ContactsDetailActivity.startContactsDetailActivity(mContext, entry.getViewNumber(), name, 0, entry.getType());
	}

	/** type "0" 未接来电; type "1" 中 calltype "1" 为呼入, 其他为呼出 (同 PhoneUtil.getCallNumber) */
	static String getCallTypeLabel(AllCallEntry entry) {
		// Any type other than "0" goes to the calltype check: type "1" with calltype "2", or a
		// null calltype, gives 呼出.
		if ("0".equals(entry.getType())) {
			return "未接来电";
		}
		return "1".equals(entry.getCalltype()) ? "呼入" : "呼出";
	}

	/** 行布局 call_item_miss_records_entry 的控件, 存进行的 tag */
	static MsgMissedCallAdapter.MissedCallViewHolder newHolder(View view) {
		MsgMissedCallAdapter.MissedCallViewHolder holder = new MsgMissedCallAdapter.MissedCallViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.call_name);
		holder.numberView = (TextView) view.findViewById(R.id.call_text_num);
		holder.dateView = (TextView) view.findViewById(R.id.call_text_date);
		holder.arrowLayout = (LinearLayout) view.findViewById(R.id.miss_call_linear_arrow);
		// The row's tag holds the holder, which getItemViewCache reads back when the row is
		// reused.
		view.setTag(holder);
		return holder;
	}
}
