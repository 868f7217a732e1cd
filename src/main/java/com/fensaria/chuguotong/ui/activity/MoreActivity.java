/*
 * Settings screen that starts the other settings activities, exits the app and checks for updates.
 * initView binds the rows; initData then registers for CODE_CHECK_UPDATE and shows any saved promo
 * code. An update check shows a progress dialog and sends request 2008. The answer arrives in
 * onReceiverNotify, which either toasts the latest-version text or fills one reused update dialog
 * whose buttons route back through onClick. unRegisterObserver removes the single registration.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.logic.FileDownloadLogic;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.HelpItemView;
import com.fensaria.chuguotong.ui.view.ProgressDialogF;

import java.util.Map;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

	private HelpItemView promocodeItemView;
	private HelpItemView updateItemView;

	@Override
	protected void initLayout() {
		setContentView(R.layout.setting_activity);
	}

	@Override
	protected void initData() {
		addRegAction();
		String promocode = PreferenceStore.getInstance(this).getString(
				"promocode", "");
		// Shows whatever promo code was saved; "" leaves the row open for entry.
		updateRightLabelView(promocode);
	}

	private void updateRightLabelView(String promocode) {
		// Once a code exists, the row shows it and is disabled, so no second code can be entered.
		// With no code, the new-item marker is hidden and the row stays clickable.
		if (!TextUtils.isEmpty(promocode)) {
			promocodeItemView.setrightLabel(promocode);
			promocodeItemView.setEnabled(false);
		} else {
			promocodeItemView.setNewsVisibile(false);
			promocodeItemView.setEnabled(true);
		}
	}

	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mActionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.set_floor_num).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.feed).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.btnExit).setOnClickListener(this);
		findViewById(R.id.notify).setOnClickListener(this);
		// R.id.update is the same view later held in updateItemView, so its clicks reach onClick's
		// update case.
		findViewById(R.id.update).setOnClickListener(this);

		promocodeItemView = (HelpItemView) findViewById(R.id.promocode);
		updateItemView = (HelpItemView) findViewById(R.id.update);
		// Shows the installed version with a V prefix, for example "V2.1.0".
		updateItemView.setrightLabelForUpdate("V"+ ToastUtil.getVersionName(this));
		promocodeItemView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 消息提醒
		case R.id.notify:
			startActivity(new Intent(MoreActivity.this,
					NotificationSettingActivity.class));
			break;
		// 异地漫游设置呼转
		case R.id.set_floor_num:
			startActivityForResult(new Intent(this,
					AbroadSetCFNumActivity.class), 1003);
			break;
		// 分享给好友
		case R.id.share:
			startActivity(new Intent(MoreActivity.this,
					ShareToFriendsActivity.class));
			break;
		// 意见反馈
		case R.id.feed:
			startActivity(new Intent(MoreActivity.this, FeedBackActivity.class));
			break;
		// 填写推荐码
		case R.id.promocode:
			startActivityForResult(new Intent(this, PromocodeActivity.class),
					1001);
			break;
		// 检查更新
		case R.id.update:
			checkUpdate();
			break;
		// 关于
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.btnExit:
			// Closes every activity that App tracks, rather than only this screen.
			App.getInstance().finishAllActivities();
			break;
		default:
			// The dialog buttons are created in code without ids, so their clicks fall through to
			// default and are told apart by identity. mDownloadUrl holds the URL from the latest
			// update event.
			if (v == mConfirmBtn) {
				FileDownloadLogic.getInstance(MoreActivity.this).download(
						AppConstants.EventCodes.CODE_DOWNLOAD_APK, mDownloadUrl);
				mUpdateDialog.dismiss();
			} else if(v == mCancelBtn){
				mUpdateDialog.dismiss();
			}
			break;
		}
	}

	/** 注册观察者 */
	private void addRegAction() {
		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.CODE_CHECK_UPDATE, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A sub-screen that returns no Intent changes nothing. Only request 1001, the promo-code
		// screen, is handled; results for 1003 are ignored.
		if(data == null) return;
		if (requestCode == 1001) {
			String promocode = data.getExtras().getString("promocode");
			updateRightLabelView(promocode);
		}

	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// The progress dialog is created once and reused. Back and outside taps do not close it,
		// so it stays up until code dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialogF(this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
		mProgressDialog.setMessage(getResources().getString(
				R.string.set_update_ing));

		// Sends no payload and uses request id 2008; the answer comes back through
		// onReceiverNotify.
		CallDataRequest.getInstance(this).sendRequest(
				AppConstants.EventCodes.CODE_CHECK_UPDATE, null, 2008);
	}

	/**
	 * Update dialog state shared between initDialogView and onClick; onClick compares against the
	 * two buttons by identity.
	 */
	private BaseDialog mUpdateDialog;
	private TextView mCancelBtn;
	private TextView mConfirmBtn;
	private String mDownloadUrl;

	/**
	 * 初始化Dialog ；
	 */
	private void initDialogView(String name, String version, String content) {

		// The dialog and both buttons are built once and reused; later checks show it again and
		// replace the message. There is no separator here, so "2.1.0" and "21" become "2.1.021".
		if (mUpdateDialog == null) {
			mUpdateDialog = new BaseDialog(this);

			mUpdateDialog.hasTitle(true);
			mUpdateDialog.setTitleText(getResources().getString(
					R.string.set_appupdate));
			mConfirmBtn = new TextView(this);
			mConfirmBtn.setText(getResources().getString(R.string.login_ok));
			mConfirmBtn.setOnClickListener(this);
			mCancelBtn = new TextView(this);
			mCancelBtn.setText(getResources().getString(R.string.set_cancle));
			mCancelBtn.setOnClickListener(this);
		}
		mUpdateDialog.show();

		mUpdateDialog.setMsgText(name + version + "\n" + content);

		mUpdateDialog.setChooseDialog(new TextView[] { mCancelBtn,
				mConfirmBtn });
	}

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.CODE_CHECK_UPDATE, this);
	}

	@Override
	public void onReceiverNotify(int eventCode, Object msgObj, int status) {
		switch (status) {

		case ObserverManager.STATUS_SUCCESS:
			if (AppConstants.EventCodes.CODE_CHECK_UPDATE == eventCode) {
				Map<String, Object> map = (Map<String, Object>) msgObj;
				// A null payload on a successful check shows the set_lasted toast instead of a
				// dialog.
				if (map == null) {
					ToastUtil.show(this,getResources().getString(R.string.set_lasted));
					return;
				}

				String versionname = String.valueOf(map.get("versionname"));
				String versionno = String.valueOf(map.get("versionno"));
				String content = String.valueOf(map.get("content"));
				mDownloadUrl = String.valueOf(map.get("download"));

				initDialogView(versionname, versionno, content);
			}
			break;

		default:
			// Only non-success statuses reach the superclass; a success for any other event code
			// is dropped.
			super.onReceiverNotify(eventCode, msgObj, status);
			break;
		}
	}

}
