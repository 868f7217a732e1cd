/*
 * Shows a splash image for two seconds, then chooses the next screen. initData posts startRunnable
 * on the image view with a 2000 ms delay. startRunnable sets isLaunched and posts
 * startActivityRunnable, which opens GuideActivity when the app's version code differs from the
 * stored one, and otherwise MainActivity or LoginActivity depending on the stored login flag.
 * Pressing Back clears isLaunched and removes both pending runnables, so no screen opens after the
 * user leaves.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.util.AppInfoUtils;
import com.fensaria.chuguotong.logic.util.PreferenceStore;

public class LaunchActivity extends BaseActivity {

	private ImageView img;
	private boolean isLaunched;

	Runnable startRunnable = new Runnable() {

		@Override
		public void run() {
			Logger.debug("LaunchActivity", "startRunnable");
			isLaunched = true;
			img.post(startActivityRunnable);
		}
	};

	Runnable startActivityRunnable = new Runnable() {

		@Override
		public void run() {
			if (isLaunched) {
				AppInfoUtils.init(LaunchActivity.this);
				// The stored code defaults to 0, so a first run or any version change, for example
				// stored 3 against current 4, stores the new code and shows the guide.
				if (AppInfoUtils.getVersionCode() != PreferenceStore.getInstance(
						LaunchActivity.this).getInt(ApiUrls.KEY_VERSION_CODE, 0)) {
					// 版本更新，加载引导界面
					PreferenceStore.getInstance(LaunchActivity.this).putInt(
							ApiUrls.KEY_VERSION_CODE,
							AppInfoUtils.getVersionCode());
					Intent intent = new Intent(LaunchActivity.this,
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (PreferenceStore.getInstance(LaunchActivity.this)
							.getBoolean("login_success", false)) {
						startActivity(new Intent(LaunchActivity.this,
								MainActivity.class));
					} else {
						startActivity(new Intent(LaunchActivity.this,
								LoginActivity.class));
					}
					overridePendingTransition(android.R.anim.fade_in,
							R.anim.alpha_out);
					LaunchActivity.this.finish();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		isLaunched = false;
		if (img != null) {
			img.removeCallbacks(startActivityRunnable);
			img.removeCallbacks(startRunnable);
		}
		super.onBackPressed();
	}

	@Override
	protected void initLayout() {
		Logger.debug("LaunchActivity", "initLayout");

		// 避免Task复用
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
					&& action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		setContentView(R.layout.launch_activity);
	}

	@Override
	protected void initData() {
		Logger.debug("LaunchActivity", "initData");
		if (img != null) {
			img.postDelayed(startRunnable, 2000);
		}
	}

	@Override
	protected void initView() {
		Logger.debug("LaunchActivity", "initView");
		img = (ImageView) findViewById(R.id.img);
	}

	@Override
	protected void unRegisterObserver() {
	}

}
