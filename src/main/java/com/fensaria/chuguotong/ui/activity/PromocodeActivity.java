/*
 * Lets the user type a referral code, sends it as request 2026 under event PROMOCODE, and returns
 * it to the caller on success. initData registers this activity as the PROMOCODE observer and
 * creates the progress dialog; onClick checks the input, shows the dialog and sends the request.
 * onReceiverNotify ends the page on a matching success and hands every other notice to
 * BaseActivity; unRegisterObserver removes the registration.
 */
package com.fensaria.chuguotong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.RequestLogic;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.LoginEntity;

/**
 * 填写推荐码. 提交成功后把推荐码放在 extra "promocode" 里返回 (MoreActivity 请求码 1001).
 * 复用意见反馈的布局 (输入框 + 提交按钮).
 */
public class PromocodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText etInput;
	private Button btnCommit;

	@Override
	protected void initLayout() {
		setContentView(R.layout.feed_back_activity);
	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setTitle("填写推荐码");
		mActionBar.setBackAction(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etInput = (EditText) findViewById(R.id.etInput);
		etInput.setHint("请输入推荐码");
		btnCommit = (Button) findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(this);
		// mOnTouchListener is inherited from BaseActivity and set on the layout's container.
		findViewById(R.id.feedback_ll).setOnTouchListener(mOnTouchListener);
	}

	@Override
	protected void initData() {
		ObserverManager.getInstance().addObserver(EventCodes.PROMOCODE, this);
		mProgressDialog = new ProgressDialogF(this);
		// Touches outside the dialog do not close it while a submit is pending.
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		// Input is trimmed first, so spaces alone count as empty and nothing is sent.
		String promocode = etInput.getText().toString().trim();
		if (TextUtils.isEmpty(promocode)) {
			ToastUtil.show(this, "请输入推荐码");
			return;
		}
		// Keeps a second click from calling show again; the request itself is still sent on every
		// click.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
			mProgressDialog.setMessage("正在提交...");
		}
		LoginEntity entity = new LoginEntity();
		entity.setPromocode(promocode);
		// The application context goes to RequestLogic; 2026 picks the promocode endpoint and
		// PROMOCODE is the event the result arrives on.
		RequestLogic.getInstance(App.getInstance()).sendRequest(EventCodes.PROMOCODE, entity, 2026);
	}

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(EventCodes.PROMOCODE, this);
	}

	@Override
	public void onReceiverNotify(int eventCode, Object data, int status) {
		// Status and event must both match; data is then cast to LoginEntity, so a PROMOCODE
		// success must carry one.
		if (status == ObserverManager.STATUS_SUCCESS && eventCode == EventCodes.PROMOCODE) {
			mProgressDialog.dismiss();
			Intent result = new Intent();
			result.putExtra("promocode", ((LoginEntity) data).getPromocode());
			setResult(Activity.RESULT_OK, result);
			finish();
		} else {
			// 失败: 关闭进度框并提示服务器的说明
			super.onReceiverNotify(eventCode, data, status);
		}
	}
}
