package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.view.ActionBar;

/**
 * 分享给好友: 显示服务器下发的分享信息 (pref title, content, sharewebaddr), 标题栏右侧按钮用系统分享发出
 * 短信内容 smscontent (没有时发 content + 链接). 复用常见问题解答的布局.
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
		final String title = store.getString("title", "");
		final String content = store.getString("content", "");
		final String webAddr = store.getString("sharewebaddr", "");
		String sms = store.getString("smscontent", "");
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { title, content, webAddr }) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "\n\n" : "").append(part);
			}
		}
		tvAnswer.setText(text);
		final String shareText = !TextUtils.isEmpty(sms) ? sms : (content + " " + webAddr).trim();
		mActionBar.setRightBtn("分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				intent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(intent, "分享到"));
			}
		});
	}

	@Override
	protected void unRegisterObserver() {
	}
}
