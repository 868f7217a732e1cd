/*
 * Passes dialer contact search results to the ContactsSearchAdapter display; the constructor and
 * setDisplayList both just forward the list to setList.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;

import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.List;

/**
 * 拨号盘的联系人搜索结果, 显示同 ContactsSearchAdapter (命中部分高亮).
 */
public class CallLogSeaAdapter extends ContactsSearchAdapter {

	public CallLogSeaAdapter(Context context, List<ContactEntity> list) {
		super(context);
		setList(list);
	}

	public void setDisplayList(List<ContactEntity> list) {
		setList(list);
	}
}
