package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.List;

/**
 * 拨号盘的联系人搜索结果. 与 ContactsSearchAdapter 一样用 Html.fromHtml 显示命中部分的高亮;
 * 列表按引用持有 (点击时调用方用同一个列表按位置取联系人).
 */
public class CallLogSeaAdapter extends BaseListAdapter<ContactEntity> {

	private SearchViewHolder mHolder;

	public CallLogSeaAdapter(Context context, List<ContactEntity> list) {
		super(context, list);
	}

	@Override
	protected void setItemViewCacheIds(View view) {
		mHolder = new SearchViewHolder();
		mHolder.nameView = (TextView) view.findViewById(R.id.userName);
		mHolder.numberView = (TextView) view.findViewById(R.id.number);
		view.setTag(mHolder);
	}

	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.contacts_searchlist_item, parent, false);
	}

	@Override
	protected void getItemViewCache(View view) {
		mHolder = (SearchViewHolder) view.getTag();
	}

	/**
	 * 号码命中: 名字原样, 号码行显示高亮号码. 否则隐藏号码行, 名字行显示高亮名字 (没有则用本地名) 和高亮拼音.
	 */
	@Override
	protected void setItemViewParams(ContactEntity contact, int position) {
		if (!TextUtils.isEmpty(contact.getHlPhoneNum())) {
			mHolder.numberView.setVisibility(View.VISIBLE);
			mHolder.nameView.setText(contact.getDisplayName());
			mHolder.numberView.setText(Html.fromHtml(contact.getHlPhoneNum()));
		} else {
			mHolder.numberView.setVisibility(View.GONE);
			StringBuilder buffer = new StringBuilder();
			String hlName = contact.getHlName();
			buffer.append(TextUtils.isEmpty(hlName) ? contact.getLocalname() : hlName);
			if (!TextUtils.isEmpty(contact.getHlNamePinyin())) {
				buffer.append(" ").append(contact.getHlNamePinyin());
			}
			mHolder.nameView.setText(Html.fromHtml(buffer.toString()));
		}
	}

	static class SearchViewHolder {
		TextView nameView;
		TextView numberView;
	}
}
