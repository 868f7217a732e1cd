/*
 * Lists every call in a contact's call log using the missed-call row layout, with the arrow
 * hidden. The rows live in the base class list mList, which setCallLogs fills and getCallLogs
 * exposes directly. The base class's view hooks share a single mHolder field: setItemViewCacheIds
 * or getItemViewCache loads the holder of the current row, and setItemViewParams then writes into
 * that same row.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;
import com.lanmetec.support.search.utils.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情里的通话记录: 每次通话一行 (类型 / 号码 时长 / 时间).
 */
public class ContactsCallLogDetailAdapter extends BaseListAdapter<AllCallEntry> {

	/**
	 * The holder of the row most recently prepared; setItemViewParams writes into whichever row
	 * set it last.
	 */
	private MsgMissedCallAdapter.MissedCallViewHolder mHolder;

	public ContactsCallLogDetailAdapter(Context context) {
		super(context, new ArrayList<AllCallEntry>());
	}

	/** 当前显示的记录 (删除时整批交给 AllCallLogic) */
	public List<AllCallEntry> getCallLogs() {
		// Returns the adapter's own list rather than a copy, so changes to it show up here after
		// notifyDataSetChanged.
		return mList;
	}

	/** 复制进自己的列表; null 清空 */
	public void setCallLogs(List<AllCallEntry> callLogs) {
		mList.clear();
		if (callLogs != null) {
			mList.addAll(callLogs);
		}
		notifyDataSetChanged();
	}

	@Override
	protected void setItemViewCacheIds(View view) {
		// The reuse path expects CallLogAdapter.newHolder to store the holder as the view's tag,
		// because getItemViewCache reads it back from there.
		mHolder = CallLogAdapter.newHolder(view);
		// Detail rows are not clickable through to anything further, so the arrow area is hidden.
		mHolder.arrowLayout.setVisibility(View.GONE);
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.call_item_miss_records_entry, parent, false);
	}

	@Override
	protected void getItemViewCache(View view) {
		mHolder = (MsgMissedCallAdapter.MissedCallViewHolder) view.getTag();
	}

	@Override
	protected void setItemViewParams(AllCallEntry entry, int position) {
		mHolder.nameView.setText(CallLogAdapter.getCallTypeLabel(entry));
		// A null number still shows the duration, with no "null" text.
		String number = entry.getViewNumber() == null ? "" : entry.getViewNumber();
		mHolder.numberView.setText(number + "  " + formatDuration(entry.getDuration()));
		mHolder.dateView.setText(SearchUtil.formatSessionTime(entry.getLongDate(), mContext));
	}

	/** 秒数转为 "1分5秒" / "40秒"; 0 或非数字返回空串 */
	private static String formatDuration(String duration) {
		// A negative value such as "-5" fails the digits check and gives an empty string.
		if (TextUtils.isEmpty(duration) || !TextUtils.isDigitsOnly(duration)) {
			return "";
		}
		long seconds = Long.parseLong(duration);
		if (seconds <= 0) {
			return "";
		}
		// For example, 65 gives "1分5秒", 120 gives "2分0秒" and 40 gives "40秒".
		return (seconds >= 60 ? seconds / 60 + "分" : "") + seconds % 60 + "秒";
	}
}
