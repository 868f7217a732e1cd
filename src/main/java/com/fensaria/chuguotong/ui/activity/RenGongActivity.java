/*
 * Shows fixed steps for turning call forwarding on and off by hand, filled in with the platform
 * number saved in preferences.
 */
package com.fensaria.chuguotong.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.view.ActionBar;

/**
 * 人工方式开启/关闭出国模式: 说明如何在手机设置里手动把来电转接到平台号码 (pref destno).
 * 复用常见问题解答的布局 (标题栏 + 一段文字).
 */
public class RenGongActivity extends BaseActivity {

	private TextView tvAnswer;

	@Override
	protected void initLayout() {
		setContentView(R.layout.helper_answer_activity);
	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setTitle("人工方式设置");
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
		// Read once in initData, so a number saved while this page is open shows only after
		// reopening it.
		String destno = PreferenceStore.getInstance(this).getString("destno", "");
		// A missing or empty value is replaced by a hint text so the steps never show a blank
		// number.
		if (TextUtils.isEmpty(destno)) {
			destno = "(暂未获取到平台号码, 请联网后重新进入本页)";
		}
		tvAnswer.setText("如果一键开启或关闭没有成功, 可以手动设置来电转接:\n\n"
				+ "1. 开启: 在手机的 设置 → 通话设置 → 来电转接 中选择\"始终转接\", 转接号码填写 " + destno + "\n\n"
				+ "2. 关闭: 回国后在同一位置关闭\"始终转接\".");
	}

	/**
	 * No observer is registered in initData, so there is nothing to remove.
	 */
	@Override
	protected void unRegisterObserver() {
	}
}
