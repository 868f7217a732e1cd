/*
 * Lets the user switch three call-notification preferences: missed-call notice, ring and vibrate.
 * Each Switch mirrors one PreferenceStore boolean, and onCheckedChanged writes its new state.
 * Tapping a row's container calls toggle(), which goes through the same listener.
 */
package com.fensaria.chuguotong.ui.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.view.ActionBar;

/** 消息提醒Activity */
public class NotificationSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Switch mMissedCallNotice, mSouncNotice, mVibrateNotice;

	@Override
	protected void initLayout() {
		setContentView(R.layout.notification_setting_activity);
	}

	@Override
	protected void initData() {
		// Each preference defaults to true, so a key that was never set shows as on.
		boolean showMissedNotice = PreferenceStore.getInstance(NotificationSettingActivity.this).getBoolean("show_missed_call_notification", true);
		boolean showSoundNotice = PreferenceStore.getInstance(NotificationSettingActivity.this).getBoolean("incoming_call_ring", true);
		boolean showVibrateNotice = PreferenceStore.getInstance(NotificationSettingActivity.this).getBoolean("incoming_call_vibrate", true);
		// When the listeners from initView are already attached, any switch whose layout state
		// differs runs onCheckedChanged here and writes back the value just read.
		mMissedCallNotice.setChecked(showMissedNotice);
		mSouncNotice.setChecked(showSoundNotice);
		mVibrateNotice.setChecked(showVibrateNotice);
	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mMissedCallNotice = (Switch) this
				.findViewById(R.id.notification_missedcall);
		mSouncNotice = (Switch) findViewById(R.id.notification_sound);
		mVibrateNotice = (Switch) findViewById(R.id.notification_vibrate);
		findViewById(R.id.missedCall).setOnClickListener(this);
		findViewById(R.id.sound).setOnClickListener(this);
		findViewById(R.id.vibrate).setOnClickListener(this);
		mMissedCallNotice.setOnCheckedChangeListener(this);
		mSouncNotice.setOnCheckedChangeListener(this);
		mVibrateNotice.setOnCheckedChangeListener(this);
		mActionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void unRegisterObserver() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Switches are matched by identity, and each writes only its own key.
		if (buttonView == mMissedCallNotice) {
			PreferenceStore.getInstance(this).putBoolean("show_missed_call_notification",isChecked);
		} else if (buttonView == mSouncNotice) {
			PreferenceStore.getInstance(this).putBoolean("incoming_call_ring",isChecked);
		} else if (buttonView == mVibrateNotice) {
			PreferenceStore.getInstance(this).putBoolean("incoming_call_vibrate",isChecked);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.missedCall:
			// Toggling the switch rather than the preference keeps every write in
			// onCheckedChanged.
			mMissedCallNotice.toggle();
			break;
		case R.id.sound:
			mSouncNotice.toggle();
			break;
		case R.id.vibrate:
			mVibrateNotice.toggle();
			break;
		default:
			break;
		}
	}
}
