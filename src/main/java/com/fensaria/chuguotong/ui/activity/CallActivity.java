/*
 * Sends a call-back request with the caller and callee numbers, then shows the callee's number,
 * the contact name when one is found, and a looping animation while it waits. The screen closes
 * itself in three cases: 15 seconds after initData, when the phone starts ringing, or when the
 * observer reports a status other than success. Each of these stops the animation before
 * finishing. initData writes to the text views, so it relies on initView having assigned them
 * first. onDestroy removes both the telephony listener and the CALL_BACK observer that initData
 * and initView registered.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.CallLogic;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.vo.entity.CallBackEntity;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

/***
 * 向后台请求回拨的数据
 */
public class CallActivity extends BaseActivity{
	/**
	 * 通话中的号码
	 */
	private TextView mNameText, mNumText, callingText,mToastText;
	/**
	 * 电话状态导播
	 */
	private final String PHONE_STATUS_ACTION = "com.fensaria.chuguotong.broadcastreceiver.action.PHONESTATUS";
	private ImageView mAnimImage;
	private AnimationDrawable animationDrawable;
	private String fromPhone;
	private String toPhone;
	private TelephonyManager telMgr;
	private boolean isInComming;
	private CallStateListener mIncomingCallMonitor;
	
	/**
	 * Counts the ticks handled by the handler; on the 14th tick the screen closes unless a ringing
	 * call has been seen.
	 */
	private int recLen = 0;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.huibo_activity);
	}


	@Override
	protected void initData() {
		fromPhone = this.getIntent().getStringExtra("from_phone");
		toPhone = this.getIntent().getStringExtra("to_phone");
		CallBackEntity entity = new CallBackEntity();
		entity.setFromPhone(fromPhone);
		entity.setToPhone(toPhone);
		// The reply comes back through onReceiverNotify, because initView has already registered
		// this activity for CALL_BACK.
		CallLogic.getInstance(this).sendRequest(EventCodes.CALL_BACK, entity, 2006);
		
		// Created on the main thread, so the runnable runs there. It closes the screen after 15
		// seconds whatever the call state is.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(animationDrawable != null && animationDrawable.isRunning()){
					animationDrawable.stop();
				}
				CallActivity.this.finish();
				
			}
		}, 15 * 1000);

		addTelophonyManagerListener();
		ContactEntity contact = ContactManager.getInstance(this).findContactByNumber(toPhone);
		String displayName = "";
		// With no matching contact the name row is hidden and only the number is shown.
		if(contact == null){
			mNameText.setVisibility(View.GONE);
		}else{
			mNameText.setVisibility(View.VISIBLE);
			displayName = contact.getDisplayName();
			mNameText.setText(displayName);
		}

		mNumText.setText(toPhone);
		
		callingText.setText(getResources().getString(R.string.call_calling) + "" + getResources().getString(R.string.call_takeon));
	}

	@Override
	protected void initView() {
		mNameText = (TextView) findViewById(R.id.call_d_name);
		mNumText = (TextView) findViewById(R.id.call_d_num);
		mToastText = (TextView) findViewById(R.id.call_d_toast);
		callingText = (TextView) findViewById(R.id.call_d_status);
		
		mAnimImage = (ImageView)findViewById(R.id.animationIV);
		mAnimImage.setImageResource(R.drawable.aa);
		animationDrawable = (AnimationDrawable)mAnimImage.getDrawable();
		animationDrawable.start();
		// Registering here, before initData sends the request, means a fast reply cannot arrive
		// before an observer exists.
		ObserverManager.getInstance().addObserver(EventCodes.CALL_BACK, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancalTelophonyManagerListener();
		unRegisterObserver();
	}
	
	
	private void addTelophonyManagerListener() {
		// The null check means repeated calls register only one listener.
		if (telMgr == null) {
			telMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			mIncomingCallMonitor = new CallStateListener();
			//主要负责电话状态的监听
			telMgr.listen(mIncomingCallMonitor,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void cancalTelophonyManagerListener() {
		// LISTEN_NONE stops callbacks; the guard covers the case where no listener was ever
		// registered.
		if (telMgr != null && mIncomingCallMonitor != null) {
			telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the user cannot leave early; only the timer, a ring or a failure
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 电话状态监听
	 *
	 */
	class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			// Any ringing call is taken as the awaited call-back: the screen closes and
			// isInComming is set for the handler's check.
			case TelephonyManager.CALL_STATE_RINGING: // 响铃
				TelephonyManager tm = (TelephonyManager) CallActivity.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					if(animationDrawable != null && animationDrawable.isRunning()){
						animationDrawable.stop();
					}
					CallActivity.this.finish();
					isInComming = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// On hang-up, broadcasts PHONE_STATUS_ACTION with type 11 to any receiver listening
			// for it.
			case TelephonyManager.CALL_STATE_IDLE: // 挂机
				Intent intent = new Intent();
				intent.setAction(PHONE_STATUS_ACTION);
				intent.putExtra("type", 11);
				CallActivity.this.sendBroadcast(intent);
				break;
			}
		}
	}
	
	
	/**
	 * A background thread posts 15 messages with what set to 1, one per second, so that the
	 * handler updates recLen on the main thread.
	 */
	private void waitInComing() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 15; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg); // 通知主线程
				}
			}
		}).start();
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) { // 当有消息发送出来的时候就执行Handler的这个方法
			switch (msg.what) {
			case 1:
				recLen++;
				// Only the 14th message acts, at about 14 seconds; the 15th only increments
				// recLen.
				if (recLen == 14) {
					if (!isInComming) {
						if (animationDrawable != null
								&& animationDrawable.isRunning()) {
							animationDrawable.stop();
						}
						CallActivity.this.finish();
						isInComming = false;
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(EventCodes.CALL_BACK, this);
	}


	@Override
	public void onReceiverNotify(int key, Object value, int errorCode) {
		// Success only logs, and only for CALL_BACK_RESULT; any other status closes the screen and
		// then lets the base class handle it.
		switch (errorCode) {
		case ObserverManager.STATUS_SUCCESS:
			if (EventCodes.CALL_BACK_RESULT == key) {
				Logger.log(CallActivity.class.getSimpleName(), "发送回拨请求成功!");
			}
			break;

		default:
			if(animationDrawable != null && animationDrawable.isRunning()){
				animationDrawable.stop();
			}
			CallActivity.this.finish();
			super.onReceiverNotify(key, value, errorCode);
			break;
		}
	}
	
}
