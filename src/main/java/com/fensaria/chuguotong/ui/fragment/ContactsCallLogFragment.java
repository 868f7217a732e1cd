/*
 * Shows the call history for one contact, or for a single unlisted number, and lets the user dial,
 * copy or delete it. initData reads the fragment arguments and fills phoneList, either with every
 * non-empty number of the contact or with the one passed number. loadCallLog merges the logs for
 * those numbers on BackgroundExecutor and then updates the list and the empty view on the UI
 * thread. Deleting goes through a reused confirmation dialog whose two text buttons are handled in
 * onClick by reference.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.AllCallLogic;
import com.fensaria.chuguotong.ui.adapter.ContactsCallLogDetailAdapter;
import com.fensaria.chuguotong.ui.call.CallDialer;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.ui.dialog.CopyPopup;
import com.fensaria.chuguotong.vo.entity.AllCallEntry;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部通话记录界面
 */
public class ContactsCallLogFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener,
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private ContactsCallLogDetailAdapter mAdapter;
	private ContactEntity mContact;

	private BaseDialog delConfirmDialog;
	private TextView delOk;
	private TextView delCancel;

	private TextView emptyView;
	private View strangerLayout;
	private TextView strangerNumber;
	private Button btnDelete;
	/**
	 * Filled once in initData and then read by the background load; each initData call appends to
	 * it.
	 */
	private List<String> phoneList = new ArrayList<String>();
	/**
	 * Passed unchanged to mergeByNumbers; it is empty when no "page_type" argument is given.
	 */
	private String pageType = "";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_calldetail_fragment, parent, false);
		strangerLayout = view.findViewById(R.id.strangerLayout);
		strangerNumber = (TextView) view.findViewById(R.id.strangerNumber);
		btnDelete = (Button) view.findViewById(R.id.btnDelete);
		mListView = (ListView) view.findViewById(R.id.listView);
		emptyView = (TextView) view.findViewById(R.id.emptyView);
		emptyView.setText("暂无通话记录");

		strangerLayout.setOnLongClickListener(this);
		strangerLayout.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		mAdapter = new ContactsCallLogDetailAdapter(baseActivity);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	protected void initData() {
		String number = "";
		Bundle bundle = getArguments();
		if (bundle != null) {
			mContact = (ContactEntity) bundle.getSerializable("contact_info");
			number = bundle.getString("contact_number", "");
			pageType = bundle.getString("page_type", "");
		}

		if (null != mContact) {
			// The unknown-number row is hidden for a saved contact, since its numbers are already
			// listed in the history.
			strangerLayout.setVisibility(View.GONE);
			// 合并所有的电话号码
			for (int i = 0; mContact.getPhoneList() != null && i < mContact.getPhoneList().size(); i++) {
				if (!TextUtils.isEmpty(mContact.getPhoneList().get(i).getPhoneNum())) {
					phoneList.add(mContact.getPhoneList().get(i).getPhoneNum());
				}
			}
		} else {
			// The number is added even when empty, but the unknown-number row is then hidden so
			// nothing can be tapped or copied.
			phoneList.add(number);
			strangerNumber.setText(number);
			if (TextUtils.isEmpty(number)) {
				strangerLayout.setVisibility(View.GONE);
			}
		}

		loadCallLog();
	}

	/**
	 * 加载当前联系人的所有通话记录
	 */
	private synchronized void loadCallLog() {
		// callLogs is handed to mergeByNumbers as the list to fill, and the UI callback reads it
		// after that call returns.
		final ArrayList<AllCallEntry> callLogs = new ArrayList<AllCallEntry>();
		final List<String> numbers = new ArrayList<String>();
		BackgroundExecutor.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				Logger.info("ContactCallLogFragment", "start load CallLog : pageType is : " + pageType);
				// 查询所有的通话记录
				AllCallLogic.getInstance(App.getInstance()).mergeByNumbers(phoneList, callLogs, pageType);
				// Views may only be changed on the main thread, so the result is applied through
				// runOnUiThread.
				baseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.info("ContactCallLogFragment", "callLogList size is : " + callLogs.size());
						if (callLogs == null || callLogs.isEmpty()) {
							Logger.info("ContactCallLogFragment", "callLogList is empty!");
							emptyView.setVisibility(View.VISIBLE);
							btnDelete.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.INVISIBLE);
							btnDelete.setVisibility(View.VISIBLE);
						}
						mAdapter.setCallLogs(callLogs);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == strangerLayout) {
			if (!TextUtils.isEmpty(strangerNumber.getText().toString())) {
				CallDialer.getInstance(baseActivity).dial(baseActivity, strangerNumber.getText().toString());
			}
		} else if (v == btnDelete) {// 删除确认
			deleteConfirm();
		} else if (v == delOk) {// 确定
			// Only the entries currently held by the adapter are deleted; the screen is then
			// cleared directly without reloading.
			AllCallLogic.getInstance(App.getInstance()).deleteCallLogs(mAdapter.getCallLogs());
			emptyView.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.GONE);
			mAdapter.setCallLogs(null);
			delConfirmDialog.dismiss();
		} else if (v == delCancel) {// 取消
			delConfirmDialog.dismiss();
		}
	}

	private void deleteConfirm() {
		// The dialog is built once and reused on every later delete tap.
		if (delConfirmDialog == null) {
			delConfirmDialog = new BaseDialog(baseActivity);
		}
		delConfirmDialog.show();
		delConfirmDialog.setMsgText("确定要删除该联系人的全部通话记录吗？");
		delConfirmDialog.setCanceledOnTouchOutside(true);
		delConfirmDialog.hasTitle(false);
		delConfirmDialog.setTitleText("清空通话记录");
		// The buttons are created once, so the same objects match the delOk and delCancel checks
		// in onClick.
		if (delOk == null) {
			delOk = new TextView(baseActivity);
			delOk.setText("删除");
			delOk.setOnClickListener(this);
		}
		if (delCancel == null) {
			delCancel = new TextView(baseActivity);
			delCancel.setText("取消");
			delCancel.setOnClickListener(this);
		}
		delConfirmDialog.setChooseDialog(new TextView[] { delOk, delCancel });
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == strangerLayout) {
			CopyPopup.showCopyPopup(baseActivity, v, strangerNumber.getText().toString());
			// Returning true consumes the long press, so the row's normal click does not also
			// dial.
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		AllCallEntry data = mAdapter.getItem(position);
		// Rows without a display number are ignored.
		if (!TextUtils.isEmpty(data.getViewNumber())) {
			CallDialer.getInstance(baseActivity).dial(baseActivity, data.getViewNumber());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
