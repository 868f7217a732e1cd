/*
 * Shows contact search results. Each row shows either the name with a highlighted matching number
 * or, when there is no highlighted number, the highlighted name with optional highlighted pinyin.
 * setList copies the results into the adapter's own list, so later changes to the caller's list
 * don't show until setList is called again. Highlight fields are treated as HTML and rendered
 * through Html.fromHtml.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactsSearchAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ContactEntity> contactList;

	public ContactsSearchAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		contactList = new ArrayList<ContactEntity>();
	}

	/**
	 * A null list leaves the results empty.
	 */
	public void setList(List<ContactEntity> list) {
		contactList.clear();
		if (list != null) {
			contactList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public ContactEntity getItem(int index) {
		return contactList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_searchlist_item, parent, false);
		}

		ContactEntity contact = getItem(pos);
		TextView userNameTv = ViewFinder.findView(convertView, R.id.userName);
		TextView userNumberTv = ViewFinder.findView(convertView, R.id.number);

		// Rows with a highlighted number take the name-plus-number form; all others hide the
		// number line.
		boolean showNumber = !TextUtils.isEmpty(contact.getHlPhoneNum());
		if (showNumber) {
			userNumberTv.setVisibility(View.VISIBLE);
			userNameTv.setText(contact.getDisplayName());
			if (!TextUtils.isEmpty(contact.getHlPhoneNum())) {
				userNumberTv.setText(Html.fromHtml(contact.getHlPhoneNum()));
			} else {
				userNumberTv.setText(contact.getPhoneNum());
			}
		} else {
			userNumberTv.setVisibility(View.GONE);
			StringBuilder buffer = new StringBuilder();
			String hlName = contact.getHlName();
			// The plain local name is HTML-escaped so characters like < or & show literally once
			// fromHtml parses the text, while the highlighted name is used as markup as it stands.
			buffer.append(TextUtils.isEmpty(hlName) ? TextUtils.htmlEncode(contact.getLocalname()) : hlName);
			if (!TextUtils.isEmpty(contact.getHlNamePinyin())) {
				buffer.append(" ").append(contact.getHlNamePinyin());
			}
			userNameTv.setText(Html.fromHtml(buffer.toString()));
		}

		return convertView;
	}

}
