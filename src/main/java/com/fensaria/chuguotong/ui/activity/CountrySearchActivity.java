/*
 * Filters a local copy of the country list by name as the user types and saves the chosen country
 * to preferences. initData copies CallDataRequest.countries and reads fragmentType from the
 * intent, defaulting to 0. Each non-empty edit filters on the UI thread into a reused list and
 * hands it to the adapter; an empty edit clears the list. A tap writes fragmentType, name, code
 * and encode to PreferenceStore, sets ApiUrls.countrySelected, then finishes
 * SelectCountryActivity.instance and this activity.
 */
package com.fensaria.chuguotong.ui.activity;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.adapter.CountrySearchAdapter;
import com.fensaria.chuguotong.vo.entity.CountryInfo;
import com.lanmetec.support.search.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrySearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView btnDelete;

	private EditText mSearchView;
	private ListView mListView;
	private CountrySearchAdapter mAdapter;

	private int fragmentType = 0;
	private List<CountryInfo> allCountriesList = new ArrayList<CountryInfo>();
	private List<CountryInfo> searchCountriesList = new ArrayList<CountryInfo>();

	@Override
	protected void initLayout() {
		setContentView(R.layout.country_search_activity);
	}

	@Override
	protected void initData() {
		// The list is a snapshot, so countries added to CallDataRequest.countries later are not
		// searched. An empty source gives no matches.
		allCountriesList.clear();
		allCountriesList.addAll(CallDataRequest.countries);

		// fragmentType comes from the intent, defaulting to 0. It is stored back alongside the
		// chosen country.
		fragmentType = getIntent().getIntExtra("fragmentType", 0);
	}

	@Override
	protected void initView() {
		btnDelete = (ImageView) findViewById(R.id.country_btnDelete);
		mSearchView = (EditText) findViewById(R.id.country_etInput);
		mListView = (ListView) findViewById(R.id.country_listView);
		TextView emptyView = (TextView) findViewById(R.id.country_emptyView);
		emptyView.setText(getResources().getString(
				R.string.contact_search_noresult));
		emptyView.setTextColor(getResources().getColor(android.R.color.white));
		emptyView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});
		mListView.setEmptyView(emptyView);

		btnDelete.setOnClickListener(this);
		mSearchView.addTextChangedListener(onSearchTextChangeListener);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CountryInfo country = (CountryInfo) parent
						.getItemAtPosition(position);

				// All four preference values are written before the flag is set and both
				// activities finish. The code expects SelectCountryActivity.instance to be
				// non-null at this point.
				PreferenceStore.getInstance(CountrySearchActivity.this)
						.putInt("fragmentType", fragmentType);
				PreferenceStore.getInstance(CountrySearchActivity.this)
						.putString("searchname", country.getContryName());
				PreferenceStore.getInstance(CountrySearchActivity.this)
						.putString("searchcode", country.getContryCode());
				PreferenceStore.getInstance(CountrySearchActivity.this)
						.putString("searchencode", country.getEnCode());

				ApiUrls.countrySelected = true;
				SelectCountryActivity.instance.finish();
				finish();
			}
		});
		// Focus and the keyboard are requested 200 ms after setup.
		mSearchView.postDelayed(new Runnable() {
			public void run() {
				mSearchView.setFocusableInTouchMode(true);
				mSearchView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mSearchView, 0);
			}
		}, 200L);

	}

	public void onClick(View v) {
		if (v == btnDelete) {
			finish();
		}
	}

	TextWatcher onSearchTextChangeListener = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// Empty text clears the shown list instead of searching.
			if (!StringUtils.isEmpty(s.toString())) {
				search(s.toString());
			} else {
				if (mAdapter != null) {
					mAdapter.setList(null);
				}
			}
		}

	};

	@SuppressLint("DefaultLocale")
	private void search(String key) {

		// Matching is a case-insensitive substring test on the country name with English
		// lowercasing, so "JA" matches "Japan". searchCountriesList is cleared and refilled each
		// time, and the same list object is given to the adapter.
		searchCountriesList.clear();
		for (CountryInfo info : allCountriesList) {
			if (info.getContryName().toLowerCase(Locale.ENGLISH)
					.contains(key.toLowerCase(Locale.ENGLISH))) {
				searchCountriesList.add(info);
			}
		}
		refreshSearchCountriesListView(searchCountriesList);
	}

	private void refreshSearchCountriesListView(List<CountryInfo> countries) {
		// With the box empty nothing is shown. The adapter is created and attached only on the
		// first search with text.
		if (!StringUtils.isEmpty(mSearchView.getText().toString())) {
			if (mAdapter == null) {
				mAdapter = new CountrySearchAdapter(this);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.setList(countries);
		}
	}

	@Override
	protected void unRegisterObserver() {
	}

}
