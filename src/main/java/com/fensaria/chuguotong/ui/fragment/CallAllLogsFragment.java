/*
 * Displays one page of call logs in a swipeable list. It loads them through AllCallLogic for the
 * current pageType and receives the results asynchronously through ObserverManager. Loaded entries
 * are copied into mMergedCallLog, the same list the CallLogAdapter was built with, so the adapter
 * and the click handlers index one shared list. A DB_CHANGED event reloads the same type, swiping
 * an entry exposes a delete action that hands it to AllCallLogic, and tapping an entry dials its
 * number. Observers registered in initData are removed in onDestroy, and non-success results fall
 * through to BaseFragment's handling.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.AllCallLogic;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.activity.MainActivity;
import com.fensaria.chuguotong.ui.adapter.CallLogAdapter;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenu;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuCreator;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuItem;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuListView;
import com.fensaria.chuguotong.ui.call.CallDialer;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;

import java.util.ArrayList;

public class CallAllLogsFragment extends BaseFragment { // 负责跟话务板块相关的UI

	private SwipeMenuListView mListView;
	private CallLogAdapter mCallLogAdapter;
	private View mCalllogEmpty;
	/**
	 * Owned by this fragment and passed to each new adapter. It is cleared and refilled in place,
	 * so the adapter keeps referencing the same instance.
	 */
	private ArrayList<AllCallEntry> mMergedCallLog = new ArrayList<AllCallEntry>();
	public boolean isAdd;
	/** 是否添加过监听器 */
	public boolean isAddListener;
	public boolean isAddTouchListener;
	public Dialog mLoadingDialog;
	private View.OnTouchListener mTouchListener;
	private TextView mEmptyText;
	private MainActivity mMainActivity;
	/**
	 * CallLogsFragment passes "1" for the all-calls tab and "0" for the missed-calls tab, so this
	 * default shows all calls.
	 */
	private String pageType = "1";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initMainView must run first because initData needs mMainActivity, mListView and
		// mCalllogEmpty.
		initMainView(inflater);
		initData();
		return mContentView;
	}

	private View mTopSearchView;
	private View mContentView;

	@Override
	protected void initData() {
		// Runs from initView and again from BaseFragment.onActivityCreated. Each run empties the
		// list, builds a new adapter on the existing views, requests a load and registers both
		// observers.
		mMergedCallLog.clear();
		initCallRecordAdapter();
		AllCallLogic.getInstance(mMainActivity.getApplication()).loadCallLogs(pageType);
		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.DB_CHANGED, this);
		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.CALL_LOGS_LOADED, this);
	}

	/**
	 * Switches the list type and requests a reload. This uses App.getInstance(), so it does not
	 * depend on mMainActivity being set.
	 */
	public void initWithType(String type) {
		pageType = type;
		Logger.debug("CallAllLogsFragment", "pageType = " + pageType + "baseActivity = " + baseActivity);
		AllCallLogic.getInstance(App.getInstance()).loadCallLogs(pageType);
	}

	public void setEmptyViewText(String msg) {
		if (null != mEmptyText) {
			mEmptyText.setText(msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.DB_CHANGED, this);
		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.CALL_LOGS_LOADED, this);
		super.onDestroy();
	}

	private void initMainView(LayoutInflater inflater) {
		// The host must be MainActivity, since the cast fails otherwise. The activity's top_search
		// view is hidden while this list is shown.
		mMainActivity = (MainActivity) getActivity();
		mTopSearchView = mMainActivity.findViewById(R.id.top_search);
		mTopSearchView.setVisibility(View.GONE);
		mContentView = inflater.inflate(R.layout.call_dial_fragment, null);
		mListView = (SwipeMenuListView) mContentView.findViewById(R.id.lvCallRec);
		mListView.setMenuCreator(creator);

		// listen for swipe menu item clicks
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The creator adds a single delete item, so index 0 is the only index that occurs.
				// The position indexes the shared mMergedCallLog.
				switch (index) {
					case 0:
						// delete
						if (mMergedCallLog != null
								&& !mMergedCallLog.isEmpty()) {
							AllCallEntry entry = mMergedCallLog.get(position);
							AllCallLogic.getInstance(mMainActivity.getApplication()).deleteCallLog(entry);
						}
						break;
				}
				return false;
			}
		});

		mCalllogEmpty = mContentView.findViewById(R.id.calllog_null);
		mEmptyText = (TextView) mCalllogEmpty.findViewById(R.id.empty_text);
		mEmptyText.setText("暂无通话记录");
	}

	/**
	 * Called by the list when it builds swipe menus. That happens after initMainView has set
	 * mMainActivity and registered this creator.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					mMainActivity.getApplicationContext());
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));
			// set item width
			deleteItem.setWidth(dp2px(90));
			// set a icon
			deleteItem.setIcon(R.drawable.ic_delete);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * applyDimension scales by display density and the cast truncates. For example, 90 dp at
	 * density 2.0 gives 180 px, and at 1.5 it gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
									   int position, long id) {
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	private void initCallRecordAdapter() {
		mCallLogAdapter = new CallLogAdapter(mMainActivity, mMergedCallLog, mListView, mCalllogEmpty);
		mListView.setAdapter(this.mCallLogAdapter);
		mCalllogEmpty.setOnTouchListener(mOnTouchListener);
		mListView.setOnTouchListener(mOnTouchListener);
		mListView.setOnItemClickListener(mListener);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);

	}

	public void notifyDataChanged() {
		if (null != mCallLogAdapter) {
			mCallLogAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

			// Ignores taps while no data has loaded. Otherwise the entry's display number goes to
			// CallDialer.
			if (mMergedCallLog == null
					|| mMergedCallLog.isEmpty()) {
				return;
			}

			final String dialNumber = mMergedCallLog.get(position).getViewNumber();

			CallDialer.getInstance(mMainActivity).dial(mMainActivity, dialNumber);
		}
	};

	public static CallAllLogsFragment newInstance() {
		return new CallAllLogsFragment();
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the list and the empty view handle touches normally, including
			// scrolling and swiping.
			return false;
		}
	};

	@Override
	public void onReceiverNotify(int eventCode, Object obj, int resultStatus) {
		// Only STATUS_SUCCESS is handled here, and a successful event other than the two below is
		// ignored. Every other status goes to BaseFragment.
		switch (resultStatus) {
			case ObserverManager.STATUS_SUCCESS:
				if (eventCode == AppConstants.EventCodes.CALL_LOGS_LOADED) {
					// For CALL_LOGS_LOADED the payload is expected to be an
					// ArrayList<AllCallEntry>. It is copied into the shared list rather than kept,
					// and setDisplayList hands that list to the adapter.
					ArrayList<AllCallEntry> callLogRecords = (ArrayList<AllCallEntry>) obj;

					Logger.debug("CallAllLogsFragment",
							"load data from database obj is : "
									+ callLogRecords.size()
									+ callLogRecords.toString());
					mMergedCallLog.clear();
					mMergedCallLog.addAll(callLogRecords);
					mCallLogAdapter.setDisplayList(mMergedCallLog);
					Logger.debug("CallAllLogsFragment", "update UI view!");
				} else if (eventCode == AppConstants.EventCodes.DB_CHANGED) {
					Logger.debug("CallAllLogsFragment",
							"database is changed by some ways and type is : "
									+ pageType);
					// Reloads with the current pageType, so a change made while the missed tab is
					// active reloads missed calls.
					AllCallLogic.getInstance(mMainActivity.getApplication()).loadCallLogs(pageType);
				}
				break;

			default:
				super.onReceiverNotify(eventCode, obj, resultStatus);
				break;
		}

	}

}
