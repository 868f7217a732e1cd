/*
 * Lists a contact's phone numbers, dialing the number when a row is tapped and offering a copy
 * popup when a row is long-pressed. Both listeners are installed in initView but read
 * mNumberAdapter, which is only assigned in initData. initData builds the adapter from the
 * "contact_info" argument's phone list, or from null when there is no argument or contact.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.adapter.ContactsNumberAdapter;
import com.fensaria.chuguotong.ui.call.CallDialer;
import com.fensaria.chuguotong.ui.dialog.CopyPopup;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.List;

/**
 * 联系人信息界面
 * 
 */
public class ContactsDetailInfoFragment extends BaseFragment {

	private ListView mListView;
	private ContactsNumberAdapter mNumberAdapter;
	private ContactEntity mContact;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_listview, parent, false);
		view.setBackgroundColor(Color.WHITE);
		View emptyView = view.findViewById(R.id.emptyView);
		mListView = (ListView) view.findViewById(R.id.listView);
		// The ListView shows emptyView by itself whenever the adapter has no rows.
		mListView.setEmptyView(emptyView);
		mListView.setDividerHeight(0);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ContactEntity data = mNumberAdapter.getItem(position);
				CopyPopup.showCopyPopup(baseActivity, view, data.getPhoneNum());
				// Returning true consumes the long press, so onItemClick does not also dial.
				return true;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactEntity data = mNumberAdapter.getItem(position);
				CallDialer.getInstance(baseActivity).dial(baseActivity, data.getPhoneNum());
			}
		});

		return view;
	}

	@Override
	protected void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mContact = (ContactEntity) bundle.getSerializable("contact_info");
		}

		// Stays null when no contact was passed; the adapter is then given null as its source.
		List<ContactEntity> source = null;
		if (mContact != null) {
			source = mContact.getPhoneList();
		}
		mNumberAdapter = new ContactsNumberAdapter(baseActivity, source);
		mListView.setAdapter(mNumberAdapter);
	}
}
