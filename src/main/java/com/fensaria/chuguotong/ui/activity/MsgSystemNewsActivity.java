/*
 * Shows the system-message list, with a text view in its place when the list is empty, and an
 * action bar whose back button finishes the activity.
 */
package com.fensaria.chuguotong.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.adapter.MsgSystemNewsAdapter;
import com.fensaria.chuguotong.ui.view.ActionBar;

/**
 * 我的消息—系统消息
 * 
 */
public class MsgSystemNewsActivity extends BaseActivity {

	private ListView mListView;
	private MsgSystemNewsAdapter mAdapter;
	private TextView mEmptyView;

	@Override
	protected void initData() {

		mAdapter = new MsgSystemNewsAdapter(this);
		// Uses mListView from initView; MsgSystemNewsAdapter supplies the rows.
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.system_msg_activity);
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		mEmptyView = (TextView) findViewById(R.id.emptyView);
		mEmptyView.setText(getResources().getString(R.string.set_nosystemmessage));
		// The ListView shows mEmptyView instead of rows whenever the adapter has no items.
		mListView.setEmptyView(mEmptyView);

		mActionBar = (ActionBar) findViewById(R.id.system_msg_actionBar);
		mActionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setTitle(getResources().getString(R.string.set_systemmessage));
	}

	/**
	 * Nothing to remove, because this screen registers no observers.
	 */
	@Override
	protected void unRegisterObserver() {

	}
}
