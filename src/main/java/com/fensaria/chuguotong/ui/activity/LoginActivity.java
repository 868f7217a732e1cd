/*
 * Runs a phone-number sign-in screen: the user asks for an SMS code, enters it by hand or has it
 * filled from an incoming SMS, and sends a login request with number, code and promo text.
 * Requests go out through RequestLogic, and their results come back to onReceiverNotify for the
 * three event codes subscribed in regAction, which branches on status and event. A text watcher, a
 * sixty-second countdown and the SMS receiver all set the button states, and the isTick flag keeps
 * the code button off while the countdown runs. Entering the screen clears the stored login state,
 * and a successful login saves the number and opens MainActivity.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.RequestLogic;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;
import com.fensaria.chuguotong.vo.entity.ActivityAmountEntity;
import com.fensaria.chuguotong.vo.entity.LoginEntity;
import com.fensaria.chuguotong.observer.ObserverManager;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();

	private TextView mVerifyCodeText;
	private ProgressBar mVerifyCodePb;
	private EditText mNumEdit;
	private EditText mVerifycodeEdit;
	private EditText mSpreadView;
	private TextView mLoginBtn;
	private TextView mNoticeView;
	private String mOwnNumber;
	private CodeCountDownTimer mTime;
	private LinearLayout mVerifyCodeLinear;
	private LinearLayout mAllLinear;

	private SMSReceiver mReceiver;
	/**
	 * Set to the current instance in initLayout.
	 */
	public static LoginActivity loginActivity;
	/**
	 * Holds endLoginTime minus startLoginTime, from the login tap to a successful LOGIN result; it
	 * is only logged.
	 */
	private long loginTime;
	private long startLoginTime;
	private long endLoginTime;
	private String loginNumber;

	/**
	 * True while the countdown is running: onTick sets it and onFinish clears it. The watcher
	 * reads it so that typing cannot turn the code button back on during a countdown.
	 */
	private boolean isTick;

	/**
	 * Subscribes this activity to the three events whose results arrive in onReceiverNotify;
	 * unRegisterObserver removes the same three.
	 */
	private void regAction() {
		// 发送验证码
		ObserverManager.getInstance().addObserver(EventCodes.SEND_CODE, this);
		// 登陆
		ObserverManager.getInstance().addObserver(EventCodes.LOGIN, this);
		// 获取通知
		ObserverManager.getInstance().addObserver(EventCodes.GET_NOTICE, this);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.login_main);
		loginActivity = this;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// Cancelling the timer stops later onTick calls from touching this screen's views.
		mTime.cancel();
	}

	@Override
	protected void initData() {
		// remove old cache data
		resetCatheData();
		// 60 000 ms in total at a 1 000 ms interval, so onTick runs about once a second; the label
		// shows whole seconds, e.g. 59 950 ms left / 1000 shows 59.
		mTime = new CodeCountDownTimer(60 * 1000, 1000);
		mProgressDialog = new ProgressDialogF(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Back while the dialog is up sends the app to the background and cancels the dialog;
		// returning true for every key keeps all keys from reaching the dialog.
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
		// The SMS_RECEIVED receiver is registered here so an arriving code can be filled in;
		// onDestroy unregisters it.
		mReceiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(mReceiver, filter);
		// Observers are added before the notice request is sent, so this activity is already
		// listening when the GET_NOTICE result comes back.
		regAction();
		ActivityAmountEntity activityAmountEntity = new ActivityAmountEntity();
		RequestLogic.getInstance(this).sendRequest(EventCodes.GET_NOTICE,
				activityAmountEntity, 2023);
		// A number saved by an earlier successful login is shown and locked; with none saved the
		// field stays editable.
		loginNumber = PreferenceStore.getInstance(this).getString(
				"phone_number", "");
		if (mNumEdit != null && !TextUtils.isEmpty(loginNumber)) {
			mNumEdit.setText(loginNumber);
			mNumEdit.setEnabled(false);
		} else {
			mNumEdit.setEnabled(true);
		}

	}

	private void resetCatheData() {
		// login state
		PreferenceStore.getInstance(this).putBoolean(
				"login_success", false);
		// remove sessionid
		PreferenceStore.getInstance(this).putString(
				"sessionid", "");
	}

	@Override
	protected void initView() {
		mNumEdit = (EditText) findViewById(R.id.login_numberInput);
		mVerifyCodeLinear = (LinearLayout) findViewById(R.id.login_getCode_layout);
		mAllLinear = (LinearLayout) findViewById(R.id.login_linear);
		mVerifyCodeText = (TextView) findViewById(R.id.login_getCode);
		mVerifyCodePb = (ProgressBar) findViewById(R.id.login_getCode_progress);
		mVerifycodeEdit = (EditText) findViewById(R.id.login_codeInput);
		mLoginBtn = (TextView) findViewById(R.id.login);
		mNoticeView = (TextView) findViewById(R.id.login_notice);
		mSpreadView = (EditText) findViewById(R.id.login_promocode_Input);
		mVerifyCodeLinear.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mNumEdit.addTextChangedListener(watcher);
		mVerifycodeEdit.addTextChangedListener(watcher);
		// Touching the background layout hides the soft keyboard.
		mAllLinear.setOnTouchListener(mOnTouchListener);
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			InputMethodManager imm = (InputMethodManager) LoginActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Returning false leaves the touch unconsumed, so normal touch handling still runs.
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		// 获取验证码
		if (v == mVerifyCodeLinear) {
			// The trimmed number must pass ToastUtil.isMobileNumber before any request is sent;
			// otherwise only a toast is shown.
			mOwnNumber = mNumEdit.getText().toString().trim();
			if (ToastUtil.isMobileNumber(mOwnNumber)) { // 正确的号码
				LoginEntity loginEntity = new LoginEntity();
				loginEntity.setMobile(mOwnNumber);
				RequestLogic.getInstance(App.getInstance()).sendRequest(
						EventCodes.SEND_CODE, loginEntity,
						2002);
				// While the send request is pending, the code layout stops taking clicks and the
				// spinner shows; every result branch in onReceiverNotify hides the spinner again.
				mVerifyCodeLinear.setClickable(false);
				mVerifyCodeLinear.setEnabled(true);
				mVerifyCodePb.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.showToast(this, getString(R.string.login_inputwrong));
			}
		} else if (v == mLoginBtn) {
			// 登陆
			startLoginTime = System.currentTimeMillis();
			String verifyCode = mVerifycodeEdit.getText().toString().trim();
			mOwnNumber = mNumEdit.getText().toString().trim();
			// Only the code is checked for emptiness here; the number is not checked again, and
			// the promo text is sent untrimmed and may be empty.
			if (!TextUtils.isEmpty(verifyCode)) {
				LoginEntity loginEntity = new LoginEntity();
				loginEntity.setMobile(mOwnNumber);
				loginEntity.setVerifyCode(verifyCode);
				loginEntity.setPromocode(mSpreadView.getText().toString());
				RequestLogic.getInstance(App.getInstance()).sendRequest(EventCodes.LOGIN,
						loginEntity, 2001);
				// The dialog is shown only when it is not already up, and onReceiverNotify
				// dismisses it at the start of every result.
				if (mProgressDialog != null && !mProgressDialog.isShowing()) {
					mProgressDialog.show();
					mProgressDialog.setMessage(getResources().getString(
							R.string.login_logining));
				}
			} else {
				ToastUtil.showToast(this, getString(R.string.login_codeinputnull));
			}
		}
	}

	@Override
	public void onReceiverNotify(int eventCode, Object data, int error) {
		Logger.d(TAG, "action = " + eventCode + ",statusCode = " + error);
		// The dialog is dismissed for every result, including the notice result.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		switch (error) {
		case ObserverManager.STATUS_SUCCESS:
			// A success without data only hides the spinner and makes login clickable; no
			// countdown starts and the screen stays open.
			if (data == null) {
				mVerifyCodePb.setVisibility(View.GONE);
				mLoginBtn.setClickable(true);
			} else {
				// After a code is sent, the layout is clickable but disabled, the countdown starts
				// and focus moves to the code field, ready for typing or for an SMS fill.
				if (eventCode == EventCodes.SEND_CODE) {
					LoginEntity entity = (LoginEntity) data;
					ToastUtil.showToast(this, getString(R.string.login_sendsms));
					mVerifyCodeLinear.setClickable(true);
					mVerifyCodeLinear.setEnabled(false);
					mVerifyCodePb.setVisibility(View.GONE);
					mTime.start();
					mVerifycodeEdit.requestFocus();
					mNumEdit.clearFocus();
				} else if (eventCode == EventCodes.LOGIN) {
					// The trimmed number is saved under "phone_number" so the next visit fills and
					// locks the field. MainActivity is opened and this screen finished so Back
					// does not return to it. The elapsed time is then logged, e.g. a tap at 1000
					// ms and a result at 1800 ms give 800.
					endLoginTime = System.currentTimeMillis();
					if (data != null) {
						LoginEntity loginEntity = (LoginEntity) data;
						PreferenceStore.getInstance(this).putString(
								"phone_number", mOwnNumber);
						startActivity(new Intent(LoginActivity.this,
								MainActivity.class));
						finish();
						loginTime = endLoginTime - startLoginTime;
						Logger.i(TAG, getResources().getString(
								R.string.login_time)
								+ loginTime);
					}

				} else if (eventCode == EventCodes.GET_NOTICE) {
					ActivityAmountEntity activityAmountEntity = (ActivityAmountEntity) data;
					// The notice text is set only when both the entity and the view exist.
					if (activityAmountEntity != null && mNoticeView != null) {
						mNoticeView.setText(activityAmountEntity.getNotice());
					}
				}
			}
			break;
		case ObserverManager.STATUS_FAILED:
		case ObserverManager.STATUS_KNOWN_ERROR:
			// For STATUS_FAILED and STATUS_KNOWN_ERROR, data is cast to Response, and its
			// description is shown as the message.
			Response response = (Response) data;
			// For every event, the failure path shows the server's description, hides the spinner
			// and makes the code layout clickable again, so another code can be requested.
			if (eventCode == EventCodes.SEND_CODE) {
				mVerifyCodeLinear.setClickable(true);
			}
			ToastUtil.showToast(this, response.getDesc());
			mVerifyCodePb.setVisibility(View.GONE);
			mVerifyCodeLinear.setClickable(true);
			break;
		case ObserverManager.STATUS_CONNECTION:
			// A connection error shows a generic toast and resets the same views as a failure.
			ToastUtil.showToast(this, getString(R.string.no_http_connect));
			mVerifyCodePb.setVisibility(View.GONE);
			mVerifyCodeLinear.setClickable(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据输入内容启用获取验证码和登录按钮
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The watcher is attached to both fields, so each change re-reads both. Example: a
			// number typed while isTick is true leaves the code button disabled, and login is
			// enabled only once both fields are non-empty.
			String number = mNumEdit.getText().toString();
			String codeWord = mVerifycodeEdit.getText().toString();
			if (!TextUtils.isEmpty(number) && isTick == false) {
				mVerifyCodeLinear.setEnabled(true);
			} else {
				mVerifyCodeLinear.setEnabled(false);
			}
			if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(codeWord)) {
				mLoginBtn.setEnabled(true);
			} else {
				mLoginBtn.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void unRegisterObserver() {
		// 发送验证码
		ObserverManager.getInstance().removeObserver(EventCodes.SEND_CODE, this);
		// 登陆
		ObserverManager.getInstance().removeObserver(EventCodes.LOGIN, this);
		// 获取通知
		ObserverManager.getInstance().removeObserver(EventCodes.GET_NOTICE,
				this);
	}

	/**
	 * 验证码的倒计时
	 * 
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick sets isTick and disables the layout again, overriding anything that
			// enabled it. The label is built from two string resources around the whole seconds
			// left.
			isTick = true;
			mVerifyCodeLinear.setEnabled(false);
			mVerifyCodeText
					.setText(getResources().getString(R.string.login_param1)
							+ millisUntilFinished
							/ 1000
							+ getResources().getString(R.string.login_param2));
		}

		@Override
		public void onFinish() {
			// Clears the flag, enables the layout again and sets its label from login_param3.
			isTick = false;
			mVerifyCodeLinear.setEnabled(true);
			mVerifyCodeText.setText(getResources().getString(
					R.string.login_param3));
		}

	}

	/**
	 * 短信接收 
	 * 
	 */
	class SMSReceiver extends BroadcastReceiver {
		private final static String separator = ":";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception while reading or parsing the SMS is logged, and that broadcast is
			// otherwise ignored.
			try {
				String action = intent.getAction();
				SmsMessage sms = null;
				if (action.equals("android.provider.Telephony.SMS_RECEIVED")) {
					Bundle bundle = intent.getExtras();
					Logger.d("Verification", "onReceive");
					if (bundle == null) {
						return;
					} else {
						Logger.d("Verification", "onReceive_bundle != null");
						// The spinner is hidden as soon as any SMS with extras arrives, whether or
						// not it holds a code.
						if (mVerifyCodePb != null && mVerifyCodePb.isShown()) {
							mVerifyCodePb.setVisibility(View.GONE);
						}
						// Each PDU in the "pdus" extra is decoded on its own, so a message in
						// several parts is checked part by part.
						Object[] pdus = (Object[]) bundle.get("pdus");
						for (Object p : pdus) {
							byte[] pdu = (byte[]) p;// 提取短信内容
							sms = SmsMessage.createFromPdu(pdu);// 封装短信参数
							Logger.i(TAG, sms.getDisplayOriginatingAddress());
							String content = sms.getDisplayMessageBody();
							Logger.d("Verification", "onReceive_pdus");
							// A part is used only if it contains the app name and a colon. The
							// code is the six characters after the first colon, e.g. a colon at
							// index 10 gives substring(11, 17).
							if (content.contains(getResources().getString(
									R.string.app_name))
									&& content.contains(separator)) {
								int spaceIndex = content.indexOf(separator);// 获取分隔符位置
								String code = content.substring(
										spaceIndex + 1, spaceIndex + 7);// 提取验证码
                                Logger.d("Verification", "onReceive_verify");
								// Setting the text also fires the watcher. Login is enabled and
								// the keyboard hidden, so the user only has to tap login.
								mVerifycodeEdit.setText(code);
								if (!mLoginBtn.isEnabled()) {
									mLoginBtn.setEnabled(true);
								}
								InputMethodManager imm = (InputMethodManager) LoginActivity.this
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										LoginActivity.this.getCurrentFocus()
												.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, e.toString());
			}
		}
	}

}
