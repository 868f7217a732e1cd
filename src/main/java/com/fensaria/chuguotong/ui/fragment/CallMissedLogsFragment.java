/*
 * Shows the missed-call list in a swipeable list: tapping a row dials the caller, swiping deletes
 * one entry, and a confirmation dialog clears them all. Requests go to MissedCallLogic through
 * refreshCalls, deleteCall and deleteAllCalls. Rows change only when ObserverManager delivers
 * MISSED_CALL_LIST, whose entries replace the contents of missedList in place, while
 * MISSED_CALL_RELOAD starts a fresh refreshCalls. Observers are added in initData and removed in
 * onDestroy, so notices are handled only between those two calls.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.logic.MissedCallLogic;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.adapter.MsgMissedCallAdapter;
import com.fensaria.chuguotong.ui.call.CallDialer;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenu;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuCreator;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuItem;
import com.fensaria.chuguotong.ui.swipemenulistview.SwipeMenuListView;
import com.fensaria.chuguotong.vo.entity.MissedCallEntry;

import java.util.ArrayList;
import java.util.List;

public class CallMissedLogsFragment extends BaseFragment{
	private View mEmptyView;
	private TextView mEmptyText;
	private SwipeMenuListView mListView;
	private MsgMissedCallAdapter mAdapter;
	/**
	 * Created once and never reassigned, because the adapter, both listeners and onReceiverNotify
	 * all share this one list object; updates must change its contents rather than assign a new
	 * list.
	 */
	private List<MissedCallEntry> missedList=new ArrayList<MissedCallEntry>();
	private BaseDialog mDelDialog;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView=inflater.inflate(R.layout.call_dial_fragment, container, false);
		mEmptyView=fragmentView.findViewById(R.id.calllog_null);
		mEmptyText=(TextView) mEmptyView.findViewById(R.id.empty_text);
		mEmptyText.setText("暂无未接来电");
		mListView=(SwipeMenuListView) fragmentView.findViewById(R.id.lvCallRec);
		mListView.setOnItemClickListener(mListener);
		mListView.setDividerHeight(0);
		mListView.setEmptyView(mEmptyView);//设置当无数据时显示的布局
		mAdapter=new MsgMissedCallAdapter(baseActivity, missedList, mListView,mEmptyView);
		mListView.setAdapter(mAdapter);
		//左滑删除
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only button the creator adds, the delete item. The entry is found
				// by row position in missedList, and missedList itself is left unchanged here.
				switch(index){
				case 0:
					MissedCallEntry entry= missedList.get(position);
					MissedCallLogic.getInstance(baseActivity).deleteCall(entry);
					break;
				}
				return false;
			}
		});
		return fragmentView;
	}

	/**
	 * Converts density-independent pixels to pixels for the current screen and truncates toward
	 * zero; for example 90 dp at a density of 2.0 gives 180 px.
	 */
	private int dp2px(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Only asks the logic to refresh; missedList is filled later, when the MISSED_CALL_LIST notice
	 * reaches onReceiverNotify.
	 */
	public void loadMissedCallList(){
		MissedCallLogic.getInstance(baseActivity).refreshCalls();
	}

	//设置左滑删除按钮；
	SwipeMenuCreator creator=new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// Adds a single item to each menu, so that item is index 0 in onMenuItemClick.
			SwipeMenuItem item = new SwipeMenuItem(baseActivity.getApplicationContext());
			// set item background
			item.setBackground(new ColorDrawable(Color.rgb(0xF9,
					0x3F, 0x25)));// 设置Item背景
			// set item width
			item.setWidth(dp2px(90));//设置Item宽度
			// set a icon
			item.setIcon(R.drawable.ic_delete);//设置左滑按钮图标
			// add to menu
			menu.addMenuItem(item);//每一个Item添加左滑删除图标；

		}
	};
	private AdapterView.OnItemClickListener mListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Ignores taps while the list is empty; otherwise the caller number goes straight to
			// the dialer.
			if(missedList==null || missedList.isEmpty()){return ;}
			MissedCallEntry entry=missedList.get(position);
			String number = entry.getCaller();//电话
			CallDialer.getInstance(baseActivity).dial(baseActivity, number);

		}
	};

	@Override
	protected void initData() {
		ObserverManager.getInstance().addObserver(AppConstants.EventCodes.MISSED_CALL_RELOAD, this);
		ObserverManager.getInstance().addObserver(AppConstants.EventCodes.MISSED_CALL_LIST, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.MISSED_CALL_RELOAD, this);
		ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.MISSED_CALL_LIST, this);
	}



	/**
	 * The callback data is not used: any call opens the clear-all confirmation.
	 */
	@Override
	public void onCallBack(Object data) {
		deleteConfirm();
	}

	/**
	 * Builds the dialog on first use and keeps it in mDelDialog, so later calls skip the setup and
	 * only show it again; confirm dismisses and then clears, cancel only dismisses.
	 */
	private void deleteConfirm(){
		if(mDelDialog==null){
			mDelDialog=new BaseDialog(baseActivity);
			mDelDialog.show();
			mDelDialog.hasTitle(false);
			mDelDialog.setMsgText("确定清空所有未接来电吗?");
			TextView okOption=new TextView(baseActivity);
			okOption.setText("确定");
			okOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDelDialog.dismiss();
					// The store is cleared only when the logic reports missed calls; its change
					// notice (MISSED_CALL_RELOAD) reloads the list.
					if(MissedCallLogic.getInstance(baseActivity).hasMissedCalls()){
						MissedCallLogic.getInstance(baseActivity).deleteAllCalls();
					}
				}
			});

			TextView cancelOption=new TextView(baseActivity);
			cancelOption.setText("取消");
			cancelOption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDelDialog.dismiss();
				}
			});
			mDelDialog.setChooseDialog(new TextView[]{okOption,cancelOption});
		}
		mDelDialog.show();
	}

	@Override
	public void onReceiverNotify(int eventCode,Object data,int extra) {
		// Only STATUS_SUCCESS is handled; other values leave the list unchanged.
		switch (extra){
			case ObserverManager.STATUS_SUCCESS:
				if(eventCode== AppConstants.EventCodes.MISSED_CALL_LIST){
					// Clearing and refilling missedList keeps the adapter's reference valid before
					// setDisplayList refreshes the rows.
					ArrayList<MissedCallEntry> missedCalls = (ArrayList<MissedCallEntry>) data;
					missedList.clear();
					missedList.addAll(missedCalls);
					mAdapter.setDisplayList(missedList);
				}else if(eventCode==AppConstants.EventCodes.MISSED_CALL_RELOAD){
					MissedCallLogic.getInstance(baseActivity).refreshCalls();
				}

				break;
			default:
				break;
		}
	}
}
