/*
 * Shows country search results with name, dialling code and flag. setList copies the results into
 * the adapter's own list. getView formats the code and finds the flag drawable by building its
 * resource name from the country's English code, then reading that field of R.drawable by
 * reflection.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.util.ViewFinder;
import com.fensaria.chuguotong.vo.entity.CountryInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrySearchAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CountryInfo> countryList;

	public CountrySearchAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		countryList = new ArrayList<CountryInfo>();
	}

	/**
	 * A null list leaves the results empty.
	 */
	public void setList(List<CountryInfo> list) {
		countryList.clear();
		if (list != null) {
			countryList.addAll(list);
		}

		notifyDataSetChanged();
	}

	public int getCount() {
		return countryList == null ? 0 : countryList.size();
	}

	public CountryInfo getItem(int index) {
		return countryList.get(index);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.country_searchlist_item, parent, false);
		}

		TextView countryNameTv = ViewFinder.findView(convertView, R.id.search_countryname);
		TextView countryCodeTv = ViewFinder.findView(convertView, R.id.search_countrycode);
		ImageView countryImageIv = ViewFinder.findView(convertView, R.id.search_countryimage);

		CountryInfo country = countryList.get(pos);
		countryNameTv.setText(country.getContryName());
		String code = country.getContryCode();
		// Only the first leading "00" is replaced, so "0086" shows as "+86"; codes without that
		// prefix show unchanged.
		if (!TextUtils.isEmpty(code) && code.startsWith("00")) {
			code = code.replaceFirst("00", "+");
		}
		countryCodeTv.setText(code);
		countryImageIv.setImageResource(getResId("flag_" + country.getEnCode().toLowerCase(Locale.ENGLISH)));

		return convertView;
	}

	/**
	 * Returns the int held by the R.drawable field of that name, or -1 after logging when no such
	 * field exists or it cannot be read.
	 */
	private int getResId(String drawableName) {
		try {
			Class<R.drawable> res = R.drawable.class;
			Field field = res.getField(drawableName);
			return field.getInt(null);
		} catch (Exception e) {
			Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
		}
		return -1;
	}

}
