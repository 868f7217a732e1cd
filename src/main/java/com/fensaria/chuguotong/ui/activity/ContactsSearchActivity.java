/*
 * Searches contacts as the user types and opens the chosen one. Each non-empty edit calls search,
 * which queries SearchService and turns the result maps into highlighted ContactEntity objects
 * through ContactManager. The results are posted to the UI thread for
 * refreshSearchContactsListView, and clearing the text empties the list. Tapping a result opens
 * ContactsDetailActivity and closes this screen; the delete button and touching the empty view
 * also close it.
 */
package com.fensaria.chuguotong.ui.activity;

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
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.ui.adapter.ContactsSearchAdapter;
import com.fensaria.chuguotong.vo.entity.ContactEntity;
import com.lanmetec.support.search.SearchCallback;
import com.lanmetec.support.search.SearchService;
import com.lanmetec.support.search.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class ContactsSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView btnDelete;

	private EditText mSearchView;
	private ListView mListView;
	private ContactsSearchAdapter mAdapter;

	@Override
	protected void initLayout() {
		setContentView(R.layout.contacts_search_activity);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		btnDelete = (ImageView) findViewById(R.id.btnDelete);
		mSearchView = (EditText) findViewById(R.id.etInput);
		mListView = (ListView) findViewById(R.id.contacts_listView);
		TextView emptyView = (TextView) findViewById(R.id.contacts_emptyView);
		emptyView.setText(getResources().getString(
				R.string.contact_search_noresult));
		emptyView.setTextColor(getResources().getColor(android.R.color.white));
		// Returning false leaves the touch unconsumed, but the activity already finishes on the
		// first touch event.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactEntity contact = (ContactEntity) parent
						.getItemAtPosition(position);

				// This overload opens the detail screen on page 1.
				ContactsDetailActivity.startContactsDetailActivity(
						ContactsSearchActivity.this, contact);

				finish();
			}
		});

		// Focus and the soft keyboard are requested from a runnable posted 200 ms after setup, not
		// straight away.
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
			if (!StringUtils.isEmpty(s.toString())) {
				search(s.toString(), true);
			} else {
				if (mAdapter != null) {
					mAdapter.setList(null);
				}
			}
		}

	};

	public void search(String key, boolean isSearchAll) {
		// The 2000 and isSearchAll values are passed to SearchService as they are. The callback's
		// key is not compared with the current text.
		SearchService.getInstance(this).query(key, 2000, isSearchAll,
				new SearchCallback() {
					@Override
					public void onSearchResult(String key, long timeCost,
							List<Map<String, Object>> dataList) {
						final List<ContactEntity> contactsList = ContactManager
								.getInstance(App.getInstance()).buildHighlightedContacts(dataList);
						// The adapter is only updated inside runOnUiThread, so callback results
						// never touch the list from another thread.
						runOnUiThread(new Runnable() {

							public void run() {
								refreshSearchContactsListView(contactsList);
							}

						});
					}
				});
	}

	private void refreshSearchContactsListView(List<ContactEntity> contacts) {
		// Results that arrive after the box was cleared are dropped, so a late reply cannot refill
		// the list that afterTextChanged just emptied. The adapter is created and attached with
		// the first non-empty results.
		if (!StringUtils.isEmpty(mSearchView.getText().toString())) {
			if (mAdapter == null) {
				mAdapter = new ContactsSearchAdapter(this);
				mListView.setAdapter(mAdapter);
			}
			mAdapter.setList(contacts);
		}
	}

	@Override
	protected void unRegisterObserver() {
	}

}
