/*
 * Hosts SelectCountryFragment as the whole content view, passes it fragmentType and listens for a
 * pick, which is returned as a result before the activity closes. The static instance lets another
 * page reach the live activity and is cleared on destroy only if it still points to this one.
 */
package com.fensaria.chuguotong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.ui.fragment.SelectCountryFragment;
import com.fensaria.chuguotong.ui.view.countrypicker.CountryPickListener;
import com.fensaria.chuguotong.vo.entity.CountryInfo;

/**
 * 选择国家: 全屏放一个 SelectCountryFragment. 选中后返回 RESULT_OK 和 extra
 * name, code, encode, type (type 原样带回调用方传入的 "type", CallChargeActivity 用它区分起止国家).
 * 启动参数: int "fragmentType" (交给 fragment, 再传给国家搜索页). 从搜索页选中时由搜索页关闭本页 (instance).
 */
public class SelectCountryActivity extends FragmentActivity implements CountryPickListener {

	public static SelectCountryActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		App.getInstance().addActivity(this);

		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager has already restored the fragment, so
		// it is reused rather than added twice.
		SelectCountryFragment fragment = (SelectCountryFragment) fm.findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new SelectCountryFragment();
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
		// Type and listener are set on every create, whether the fragment is new or restored; a
		// missing fragmentType gives 0.
		fragment.setFragmentType(getIntent().getIntExtra("fragmentType", 0));
		fragment.setListener(this);
	}

	@Override
	public void onCountrySelected(CountryInfo country) {
		Intent data = new Intent();
		data.putExtra("name", country.getContryName());
		data.putExtra("code", country.getContryCode());
		data.putExtra("encode", country.getEnCode());
		// type is copied back unchanged, null when the caller sent none.
		data.putExtra("type", getIntent().getStringExtra("type"));
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public void finish() {
		// Every finish, whether from a pick or triggered through instance, drops this activity
		// from App's list first.
		App.getInstance().removeActivity(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer activity may already have replaced the static field, so it is cleared only while
		// it still points here.
		if (instance == this) {
			instance = null;
		}
	}
}
