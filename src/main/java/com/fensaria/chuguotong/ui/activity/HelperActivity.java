/*
 * Lists the questions from the helper_question string array and opens HelperAnswerActivity for the
 * one tapped. The list view is looked up and given its click listener in initLayout, right after
 * setContentView, because initData attaches the adapter to it.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.ui.adapter.HelperAdapter;
import com.fensaria.chuguotong.ui.view.ActionBar;

public class HelperActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private HelperAdapter mAdapter;

	private ListView mListView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.helper_activity);
		mListView = (ListView) findViewById(R.id.helper_listView);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		String[] questions = getResources().getStringArray(R.array.helper_question);
		mAdapter = new HelperAdapter(this, questions);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelperActivity.this.finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(HelperActivity.this,
				HelperAnswerActivity.class);
		// The answer page uses this position to index the helper_answer array, so the two arrays
		// must keep the same order; the question text is passed along for the page title.
		intent.putExtra("index", position);
		intent.putExtra("question", mAdapter.getItem(position));
		startActivity(intent);
	}

	@Override
	protected void unRegisterObserver() {

	}

}
