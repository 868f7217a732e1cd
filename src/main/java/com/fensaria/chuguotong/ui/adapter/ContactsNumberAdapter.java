/*
 * Lists one contact's phone numbers sorted by number type, each row showing the number, a call
 * button and a type icon. The constructor sorts the list once. getView then compares each row's
 * type with its neighbours, so the icon appears only on the first row of a run of equal types and
 * a divider line appears under the last row of each run. getPhoneType is a separate static helper
 * that turns a type into the platform's label text.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.ui.call.CallDialer;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsNumberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<ContactEntity> mNumberList;

	private Context mContext;

	/**
	 * Carries a number type between the steps of getView; after the type check it always equals
	 * the type of the row being bound.
	 */
	private int previousNumberType;

	public ContactsNumberAdapter(Context ctx, List<ContactEntity> numberList) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mNumberList = numberList;
		// Sorts the caller's list in place, so the caller sees the new order too; getView relies
		// on equal types sitting next to each other.
		sortNumber();
	}

	private void sortNumber() {
		if (mNumberList == null || mNumberList.isEmpty()) {
			return;
		}
		try {
			// Sorts ascending by number type; Collections.sort is stable, so numbers of the same
			// type keep their incoming order.
			Collections.sort(mNumberList, new Comparator() {
				public int compare(Object o1, Object o2) {
					ContactEntity entity1 = (ContactEntity) o1;
					ContactEntity entity2 = (ContactEntity) o2;
					return compareByNumberType(entity1, entity2);
				}

				public int compareByNumberType(ContactEntity entity1, ContactEntity entity2) {
					if (entity1.getNumberType() > entity2.getNumberType())
						return 1;
					else if (entity1.getNumberType() < entity2.getNumberType())
						return -1;
					else
						return 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getCount() {

		return mNumberList == null ? 0 : mNumberList.size();
	}

	public ContactEntity getItem(int index) {
		return mNumberList.get(index);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int pos, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contacts_numberlist_item0, parent, false);
		}

		final ContactEntity contact = getItem(pos);
		View line1 = ViewFinder.findView(convertView, R.id.line1);
		ImageView typeImage = ViewFinder.findView(convertView, R.id.type);
		TextView phoneNumTv = ViewFinder.findView(convertView, R.id.number);
		View callImageView = ViewFinder.findView(convertView, R.id.btnCall);
		// The listener captures this row's contact, so a recycled row that is bound again gets a
		// new listener with its new number.
		callImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = contact.getPhoneNum();
				CallDialer dialer = CallDialer.getInstance(mContext);
				dialer.call(mContext, number);
			}
		});

		typeImage.setImageResource(getTypeResource(contact.getNumberType()));
		phoneNumTv.setText(contact.getPhoneNum());
		line1.setVisibility(View.INVISIBLE);

		// previousNumberType is the type of the row above, whatever row was bound before this one.
		// Row 0 has none.
		if (pos > 0) {
			previousNumberType = getItem(pos - 1).getNumberType();
		}
		if (pos == 0 || previousNumberType != contact.getNumberType()) {// 去重显示type
			previousNumberType = contact.getNumberType();
			typeImage.setVisibility(View.VISIBLE);
		} else {
			typeImage.setVisibility(View.INVISIBLE);
		}

		// At this point previousNumberType holds the current row's type. For types [1, 1, 3]: row
		// 0 shows the icon and no line; row 1 hides the icon and shows the line because row 2
		// differs; row 2 shows the icon and, having no next row, no line.
		if (pos + 1 < getCount() && previousNumberType != getItem(pos + 1).getNumberType()) {
			line1.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Type 1 picks the home icon, 3 and 17 pick the work icon, and every other value picks the
	 * generic phone icon.
	 */
	private int getTypeResource(int type) {
		switch (type) {
			case 1:
				return R.drawable.common_home_information;
			case 3:
			case 17:
				return R.drawable.common_work_information;
			default:
				return R.drawable.common_phone_information;
		}
	}

	/**
	 * Uses the application's resources, so it needs no Context; the fallback label passed in is
	 * the text getTypeLabel gives for a custom type.
	 */
	public static String getPhoneType(int type) {
		Resources res = App.getInstance().getResources();
		CharSequence phoneTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, type, "电话");
		return phoneTypeLabel.toString();

	}
}
