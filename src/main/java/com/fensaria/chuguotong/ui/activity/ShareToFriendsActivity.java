/*
 * Requests share info as request 2020 under event ACTION_SHARE_INFO and, on success, fills title,
 * content and web address from preferences and loads the QR image from the returned ShareEntity.
 * The share button sends the smscontent preference as plain text through a system chooser. The
 * texts come from preferences, not from the event data, so they show whatever is saved there when
 * the notice arrives.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.vo.entity.ShareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 分享给好友: 向服务器请求分享信息 (2020), 显示标题、内容、网址与二维码, 并把短信内容交给其他应用发送.
 */
public class ShareToFriendsActivity extends BaseActivity {

	private TextView mTitleText;
	private TextView mContentText;
	private TextView mWebAddrText;
	private ImageView mQrcodeImage;

	@Override
	protected void initLayout() {
		setContentView(R.layout.share_friends_activity);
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
		mTitleText = (TextView) findViewById(R.id.share_title);
		mContentText = (TextView) findViewById(R.id.share_content);
		mWebAddrText = (TextView) findViewById(R.id.share_webaddr);
		mQrcodeImage = (ImageView) findViewById(R.id.share_qrcode);
		findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Read at click time with "" as default, so before any saved value the shared text
				// is empty.
				intent.putExtra(Intent.EXTRA_TEXT,
						PreferenceStore.getInstance(ShareToFriendsActivity.this).getString("smscontent", ""));
				startActivity(Intent.createChooser(intent, getString(R.string.set_share)));
			}
		});
	}

	@Override
	protected void initData() {
		// The observer is added before the request goes out, so even a fast reply finds it
		// registered.
		ObserverManager.getInstance().addObserver(EventCodes.ACTION_SHARE_INFO, this);
		// No payload is sent; 2020 matches the share endpoint.
		CallDataRequest.getInstance(this).sendRequest(EventCodes.ACTION_SHARE_INFO, null, 2020);
	}

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(EventCodes.ACTION_SHARE_INFO, this);
	}

	@Override
	public void onReceiverNotify(int eventCode, Object data, int status) {
		if (status == ObserverManager.STATUS_SUCCESS && eventCode == EventCodes.ACTION_SHARE_INFO) {
			PreferenceStore store = PreferenceStore.getInstance(this);
			mTitleText.setText(store.getString("title", ""));
			mContentText.setText(store.getString("content", ""));
			mWebAddrText.setText(store.getString("sharewebaddr", ""));
			// Only the QR address comes from the event data; ImageLoader fetches the image and
			// sets it on the view.
			ImageLoader.getInstance().displayImage(((ShareEntity) data).getQrcodeaddr(), mQrcodeImage);
		} else {
			// Failures and other events get BaseActivity's default handling.
			super.onReceiverNotify(eventCode, data, status);
		}
	}
}
