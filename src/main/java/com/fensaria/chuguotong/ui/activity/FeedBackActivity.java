/*
 * Collects free-text feedback, submits it as a FEED_BACK request and closes the page once the
 * observer reports success. initData registers this page for FEED_BACK events and prepares a
 * progress dialog that ignores outside touches. onClick checks the input and calls feedBack, which
 * shows the dialog and sends a FeedBackEntity through CallDataRequest. The result arrives in
 * onReceiverNotify, and unRegisterObserver removes the registration made in initData.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.FeedBackEntity;

/**
 * 用户反馈页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private Button btnCommit;
	private EditText etInput;
	private LinearLayout mFeedBackLinear;

	@Override
	protected void initLayout() {
		setContentView(R.layout.feed_back_activity);
	}

	@Override
	protected void initData() {
		ObserverManager.getInstance().addObserver(EventCodes.FEED_BACK, this);
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The listener returns true for every key, so the dialog consumes all key presses; Back
		// also sends the task to the background and dismisses the dialog through cancleDialog.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					moveTaskToBack(false);
					cancleDialog();
				}
				return true;
			}
		});
	}

	@Override
	protected void initView() {
		btnCommit = (Button) findViewById(R.id.btnCommit);
		etInput = (EditText) findViewById(R.id.etInput);
		mFeedBackLinear = (LinearLayout) findViewById(R.id.feedback_ll);
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.finish();
			}
		});
		btnCommit.setOnClickListener(this);
		mFeedBackLinear.setOnTouchListener(mOnTouchListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btnCommit) {
			// The emptiness check runs on the untrimmed text, so input made only of spaces passes
			// here and is sent as an empty string after the trim in feedBack.
			if (TextUtils.isEmpty(etInput.getText().toString())) {
				ToastUtil.show(this,
						getResources().getString(R.string.set_about_contentnotnull));
			} else {
				feedBack();
			}

		}
	}

	/**
	 * 提交意见
	 */
	private void feedBack() {
		// The dialog is shown only if it is not already visible, so a second tap while a request
		// is pending does not stack dialogs, but the request below is still sent again.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setMessage(getResources().getString(
					R.string.set_about_feedbacking));
		}
		FeedBackEntity entity = new FeedBackEntity();
		entity.setContent(etInput.getText().toString().trim());
		CallDataRequest.getInstance(this).sendRequest(EventCodes.FEED_BACK, entity,
				2018);
	}

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(EventCodes.FEED_BACK, this);
	}

	@Override
	public void onReceiverNotify(int eventCode, Object data, int status) {
		// Only STATUS_SUCCESS with a FEED_BACK event shows the confirmation toast and closes the
		// page. Every other code goes to the base handler.
		switch (status) {
		case ObserverManager.STATUS_SUCCESS:
			if (EventCodes.FEED_BACK == eventCode) {
				ToastUtil.show(this,
						getResources().getString(R.string.set_about_feedback));
				finish();
			}
			break;
		default:
			super.onReceiverNotify(eventCode, data, status);
			break;
		}
	}
}
