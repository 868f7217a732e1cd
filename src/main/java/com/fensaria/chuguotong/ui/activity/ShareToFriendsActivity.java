package com.fensaria.chuguotong.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.view.ActionBar;

/**
 * 分享给好友: 显示服务器下发的分享信息 (pref title, content, sharewebaddr). 复用常见问题解答的布局.
 */
public class ShareToFriendsActivity extends BaseActivity {

	private TextView tvAnswer;

	@Override
	protected void initLayout() {
		setContentView(R.layout.helper_answer_activity);
	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setTitle("分享给好友");
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvAnswer = (TextView) findViewById(R.id.tvAnswer);
	}

	@Override
	protected void initData() {
		PreferenceStore store = PreferenceStore.getInstance(this);
		StringBuilder text = new StringBuilder();
		for (String key : new String[] { "title", "content", "sharewebaddr" }) {
			String part = store.getString(key, "");
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "\n\n" : "").append(part);
			}
		}
		tvAnswer.setText(text);
	}

	@Override
	protected void unRegisterObserver() {
	}
}
