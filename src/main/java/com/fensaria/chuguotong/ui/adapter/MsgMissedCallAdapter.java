/*
 * Displays missed calls, each row showing the contact name or number, a relative call time and an
 * arrow that opens the caller's contact detail. It plugs into BaseListAdapter's row steps.
 * getItemView inflates the row, setItemViewCacheIds or getItemViewCache puts that row's holder
 * into the shared mHolder field, and setItemViewParams binds through it. getCount also switches
 * between the list and the empty view each time it is asked.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.core.util.DateUtils;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.ui.activity.ContactsDetailActivity;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.Calendar;
import java.util.List;

public class MsgMissedCallAdapter extends BaseListAdapter<MissedCallEntry> implements View.OnClickListener {

	private ListView listview;
	private View mCalllogEmpty;
	/**
	 * Holder of the row currently being bound; it is valid only between a holder step and the
	 * setItemViewParams call that follows it for the same view.
	 */
	private MissedCallViewHolder mHolder;

	public MsgMissedCallAdapter(Context context, List<MissedCallEntry> list, ListView listview, View emptyView) {
		super(context, list);
		mContext = context;
		this.mCalllogEmpty = emptyView;
		this.listview = listview;
	}

	@Override
	public int getCount() {
		// Setting visibility here keeps the empty view in step with the data whenever the list
		// asks for the count, such as after notifyDataSetChanged.
		if (mList == null || mList.size() == 0) {
			mCalllogEmpty.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			mCalllogEmpty.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
		return mList == null ? 0 : mList.size();
	}

	@Override
	protected void setItemViewCacheIds(View view) {
		// The holder is stored as the view's tag so getItemViewCache can fetch it when the row is
		// recycled.
		mHolder = new MissedCallViewHolder();
		mHolder.nameView = (TextView) view.findViewById(R.id.call_name);
		mHolder.numberView = (TextView) view.findViewById(R.id.call_text_num);
		mHolder.dateView = (TextView) view.findViewById(R.id.call_text_date);
		mHolder.arrowLayout = (LinearLayout) view.findViewById(R.id.miss_call_linear_arrow);
		view.setTag(mHolder);
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent) {
		return mInflater.inflate(R.layout.call_item_miss_records_entry, parent, false);
	}

	@Override
	protected void getItemViewCache(View view) {
		mHolder = (MissedCallViewHolder) view.getTag();
	}

	@Override
	protected void setItemViewParams(MissedCallEntry entry, int position) {
		if (entry != null) {
			String number = entry.getCaller();
			ContactEntity contactEntity = ContactManager.getInstance(mContext).findContactByNumber(number);
			String name = contactEntity == null ? "" : contactEntity.getDisplayName();

			// With no contact name, the caller number moves into the name line and the number line
			// shows the unknown label; with no number either, the name line shows the
			// unknown-number label.
			if (TextUtils.isEmpty(name)) {
				if (TextUtils.isEmpty(number)) {
					name = "未知号码";
				} else {
					name = number;
				}
				number = "未知";
			}

			mHolder.nameView.setText(name);
			mHolder.dateView.setText(getShowTime(entry.getCreateDate()));
			mHolder.numberView.setText(number);
			// One listener, this adapter, serves every row; the entry in the tag tells onClick
			// which call was tapped.
			mHolder.arrowLayout.setOnClickListener(this);
			mHolder.arrowLayout.setTag(entry);
		}
	}

	/**
	 * Picks a format by comparing the call time with now. A future time gives yy-MM-dd, today
	 * gives HH:mm, yesterday gives the yesterday label, earlier this year gives MM-dd, and older
	 * years give yy-MM-dd. A call at 23:50 viewed at 00:10 the next day shows the yesterday label,
	 * though only 20 minutes passed.
	 */
	public String getShowTime(String createTime) {
		Logger.d("", createTime);
		Calendar now = Calendar.getInstance();
		long callTimeMillis = 0;
		try {
			// If parsing fails the time stays 0, far in the past, so the full yy-MM-dd form is
			// shown.
			callTimeMillis = Long.parseLong(createTime);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Logger.d("MsgMissedCallAdapter--", "callTimeStr : " + createTime + "" + "currenttime : " + now.getTimeInMillis());
		long currenttimeMillis = now.getTimeInMillis();
		long elapsedMillis = (currenttimeMillis - callTimeMillis);
		long elapsedMinutes = elapsedMillis / (1000 * 60);

		// 判断日期
		Calendar callTime = Calendar.getInstance();
		callTime.setTimeInMillis(callTimeMillis);

		Calendar yesterDay = Calendar.getInstance();
		// Yesterday is a separate Calendar with its own year, so a call on the last day of a year
		// is still matched when viewed on the first day of the next.
		yesterDay.add(Calendar.DAY_OF_MONTH, -1);

		if (elapsedMinutes < 0) {
			return DateUtils.format(callTimeMillis, "yy-MM-dd");
		} else if (callTime.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& callTime.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return DateUtils.format(callTimeMillis, "HH:mm");
		} else if (callTime.get(Calendar.YEAR) == yesterDay.get(Calendar.YEAR)
				&& callTime.get(Calendar.DAY_OF_YEAR) == yesterDay.get(Calendar.DAY_OF_YEAR)) {
			return "昨天";
		} else {
			if (callTime.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				return DateUtils.format(callTimeMillis, "MM-dd");
			} else {
				return DateUtils.format(callTimeMillis, "yy-MM-dd");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.miss_call_linear_arrow:
				MissedCallEntry entry = (MissedCallEntry) v.getTag();
				// The contact name is looked up again at click time rather than taken from the
				// row, and an empty name is passed when no contact matches.
				ContactEntity contactEntity = ContactManager.getInstance(mContext).findContactByNumber(entry.getCaller());
				String name = contactEntity == null ? "" : contactEntity.getDisplayName();
				ContactsDetailActivity.startContactsDetailActivity(mContext, entry.getCaller(), name, 0, "0");
				break;
		}
	}

	public static class MissedCallViewHolder {

		TextView nameView;

		TextView numberView;

		TextView dateView;

		LinearLayout arrowLayout;

	}
}
