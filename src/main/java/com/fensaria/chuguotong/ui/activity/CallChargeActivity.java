/*
 * Lets the user choose an origin country, a destination country and a direction, then requests
 * call rates for that choice. It shows the result in a sticky-header list. Country choices come
 * back from SelectCountryActivity, and the returned "type" tells the origin field from the
 * destination field. Both fields start from the saved "countrycode" preference, or from China with
 * code 0086 when no country is found for it. Rates requested through CallDataRequest under
 * CALL_RATE arrive in onReceiverNotify, where they are sorted by pinyin and grouped before going
 * to CallRateAdapter. The observer is added in initData and removed in onDestroy.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.adapter.CallRateAdapter;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.view.ActionBar;
import com.fensaria.chuguotong.ui.view.SwitchView;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersListView;
import com.fensaria.chuguotong.vo.entity.CountryInfo;
import com.fensaria.chuguotong.vo.entity.RateEntity;

import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 在线资费选择界面
 */
public class CallChargeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CallChargeActivity.class.getSimpleName();
	private StickyListHeadersListView mListView;
	private LinearLayout mFromLinear, mEndLinear;
	private List<RateEntity> countryList;
	private TextView fromTitle, toTitle, mFromInputView, mToInputView;
	private LinearLayout switchLinear;
	private CallRateAdapter mAdapter;
	private SwitchView switchView;
	/**
	 * Static, so every instance shares it and it outlives the screen; the switch writes it,
	 * onClick reads it to pick mType, and it is passed on to the adapter.
	 */
	public static boolean currentStatus = true; // 默认被叫
	/**
	 * Holds "outgoing" or "ingoing"; it is null until the switch is turned on or the rates button
	 * is pressed.
	 */
	private String mType; // 拨打 or 接听
	
	private String fromCode,toCode;
	
	private String orgEnCode,desEnCode;
	
	private Button mLookChange;
	
	private LinearLayout mEditFromLinear,mEditEndLinear;
	
	/**
	 * One request code serves both pickers; onActivityResult tells them apart by the returned
	 * "type" extra, not by this code.
	 */
	public static final int COUNTRY_CODE = 201;

	@Override
	protected void initLayout() {
		setContentView(R.layout.call_charge_activity);
	}

	@Override
	protected void initData() {
		mAdapter = new CallRateAdapter(this);
		// The switch listener from initView calls mAdapter.clearList, so it relies on this
		// assignment having happened before the first toggle.
		mListView.setAdapter(mAdapter);
		regAction();
	}

	
	@Override
	protected void initView() {
		mActionBar = (ActionBar) findViewById(R.id.actionBar);
		mListView = (StickyListHeadersListView) findViewById(R.id.listView);
		switchLinear = (LinearLayout) findViewById(R.id.layout);
		mLookChange = (Button)findViewById(R.id.look_callchange);
		mFromLinear = (LinearLayout) findViewById(R.id.change_fromcall);
		// Uses the same view id as mFromLinear, so the click target and the view hidden by the
		// switch are the same origin picker.
		mEditFromLinear = (LinearLayout) findViewById(R.id.change_fromcall);
		mEditEndLinear = (LinearLayout) findViewById(R.id.change_tocall);
		mFromInputView = (TextView) findViewById(R.id.fromcountryname);
		mToInputView = (TextView) findViewById(R.id.tocountryname);
		toTitle = (TextView) findViewById(R.id.tocalltitle);
		switchView = new SwitchView(this);
		switchView.setOnCheckedChangeListener(new SwitchView.CheckedChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(boolean currentStatus) {
				CallChargeActivity.currentStatus = currentStatus;
				mAdapter.clearList();
				// Turning the switch off hides the origin picker, because an incoming-rate request
				// sends the origin fields empty; only the on branch sets mType, and onClick resets
				// it anyway.
				if (!CallChargeActivity.currentStatus) {
					toTitle.setText(getResources().getString(R.string.callchange_from));
					mFromLinear.setVisibility(View.GONE);
				} else {
					toTitle.setText(getResources().getString(R.string.callchange_to));
					mFromLinear.setVisibility(View.VISIBLE);
					mType = "outgoing";
				}
				Logger.log(TAG, "current status is " + getState(currentStatus));
			}
		});
		
		// TYPE_NULL keeps the soft keyboard away, so a country can only be set through the picker.
		mFromInputView.setInputType(InputType.TYPE_NULL);
		mToInputView.setInputType(InputType.TYPE_NULL);

		switchLinear.addView(switchView);
		
		mEditFromLinear.setOnClickListener(this);
		mEditEndLinear.setOnClickListener(this);
		mLookChange.setOnClickListener(this);
		
		mActionBar.setBackAction(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallChargeActivity.this.finish();
			}
		});
		
		mActionBar.setTitle(getResources().getString(R.string.callchange_change));
		// Must run after both country text views are looked up, since it writes to them.
		initSpinnerValue();
	}

	/**
	 * 初始化from选项的值
	 */
	private void initSpinnerValue()
	{
		PreferenceStore pStore = PreferenceStore.getInstance(this);
		String countrycode=pStore.getString("countrycode", "");
		String countryName=null;
		String enName = null;
		CountryInfo countryInfo = CallDataRequest.getInstance(CallChargeActivity.this).findCountryByCode(countrycode);
		// When no country is found for the stored code, the China defaults are used, so fromCode
		// and toCode are always set after this call.
		if(null != countryInfo)
		{//找到了对应的国家
			countryName = countryInfo.getContryName();
			enName = countryInfo.getEnCode();
			fromCode = countryInfo.getContryCode();
			toCode = countryInfo.getContryCode();
		}else{
			countryName = getResources().getString(R.string.callchange_china);
			enName = "cn";
			fromCode = "0086";
			toCode = "0086";
		}
		orgEnCode = enName;
		desEnCode = enName;
		// For example "CN" becomes "flag_cn"; Locale.ENGLISH keeps locale-specific case rules,
		// such as Turkish dotted and dotless i, from changing the resource name.
		String drawableName = "flag_" + enName.toLowerCase(Locale.ENGLISH);
        Drawable icon = getResources().getDrawable(getResId(drawableName));
        // setCompoundDrawables draws nothing unless the bounds are set, so they are taken from the
        // drawable's minimum size.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		mFromInputView.setText(countryName);
		mFromInputView.setCompoundDrawables(icon, null, null, null);
		mToInputView.setText(countryName);
		mToInputView.setCompoundDrawables(icon, null, null, null);
	}
	
	private String getState(boolean status) {
		if (status) {
			return getResources().getString(R.string.callchange_called);
		} else {
			return getResources().getString(R.string.callchange_caller);
		}
	}

	private void regAction() {
		ObserverManager.getInstance().addObserver(EventCodes.CALL_RATE, this);
	}

	/**
	 * 请求服务器数据，获取资费。
	 */
	private void getCallChange() {
		// Without an origin code the user gets a toast and no request is sent.
		if (this.fromCode == null || "".equals(fromCode)) {
			ToastUtil.show(this, getResources().getString(R.string.callchange_select_from));
			return;
		}
		String phoneNum = PreferenceStore.getInstance(this).getString("phone_number", "");
		RateEntity rateEntity = new RateEntity();
		// For incoming rates the origin code and encode are sent empty; the destination, the rate
		// type and the stored phone number are always filled in.
		if(mType == "ingoing"){
			rateEntity.setOrg_countrycode("");
			rateEntity.setOrg_encode("");
		}else{
			rateEntity.setOrg_countrycode(fromCode);
			rateEntity.setOrg_encode(this.orgEnCode);
		}
		
		rateEntity.setDest_countrycode(toCode);
		
		rateEntity.setDest_encode(desEnCode);
		rateEntity.setRatetype(mType);
		rateEntity.setServicestatus("");
		rateEntity.setMobile(phoneNum);
		CallDataRequest.getInstance(CallChargeActivity.this).sendRequest(EventCodes.CALL_RATE, rateEntity, 2012);
	}

	private void prepareContactsList(List<RateEntity> countryList) {
		// Sort the list by pinyin
		try {
			// Sorts in place with the default-locale Collator on each entry's pinyin; an
			// exception, such as one from a null pinyin, is only printed and the list is used in
			// whatever order it was left.
			Collections.sort(countryList, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					return compareByPinyin((RateEntity) lhs, (RateEntity) rhs);
				}

				private int compareByPinyin(RateEntity lhs, RateEntity rhs) {

					Collator collator = Collator.getInstance();
					return collator.getCollationKey(lhs.getPinyin()).compareTo(
							collator.getCollationKey(rhs.getPinyin()));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Records the index of the first item for each distinct upper-cased origin country name;
		// for example, sorted names Canada, canada, Chile give sections CANADA and CHILE at
		// positions 0 and 2. A null name becomes the section "NULL".
		List<Integer> positions = new ArrayList<Integer>();
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < countryList.size(); i++) {
			String currentSectionTitle = String.valueOf(countryList.get(i).getOrg_countryname());
			String uppercase = currentSectionTitle.toUpperCase();
			if (!sections.contains(uppercase)) {
				positions.add(i);
				sections.add(uppercase);
			}
		}

		mAdapter.setList(countryList, sections, positions,currentStatus);
	}

	@Override
	public void onClick(View v) {
		if(v == mEditFromLinear){
			Intent i=new Intent(this, SelectCountryActivity.class).putExtra("type", "inservice");
			startActivityForResult(i, COUNTRY_CODE);
		}else if(v == mEditEndLinear){
			Intent i=new Intent(this, SelectCountryActivity.class).putExtra("type", "");
			startActivityForResult(i, COUNTRY_CODE);
		}else if(v == mLookChange){
			if(!currentStatus){
				mType = "ingoing";
			}else{
				mType = "outgoing";
			}
			getCallChange();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so a cancelled picker leaves both fields unchanged; the
		// returned name, encode and type are read without null checks.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String name = bundle.getString("name");
			String encode=bundle.getString("encode");
			String type=bundle.getString("type");
			           
		    String drawableName = "flag_" + encode.toLowerCase(Locale.ENGLISH);
		    Drawable icon = getResources().getDrawable(getResId(drawableName));
		    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			// A returned type of "inservice" updates the origin code, encode and field; any other
			// type updates the destination.
			if(type.equals("inservice")){
				fromCode=bundle.getString("code");
				orgEnCode=encode;
				mFromInputView.setText(name);
				mFromInputView.setCompoundDrawables(icon, null, null, null);
			}else{
				toCode=bundle.getString("code");
				desEnCode=encode;
				mToInputView.setText(name);
				mToInputView.setCompoundDrawables(icon, null, null, null);
			}
			break;
		}
	}
	
	/**
	 * Looks up the R.drawable field with this exact name. Returns a transparent colour, so no flag
	 * shows, when no such field exists.
	 */
	private int getResId(String variableName){
		try {
		    Class<?> res = R.drawable.class;
		    // getField finds only public fields; getInt(null) works because resource ids are
		    // static.
		    Field field = res.getField(variableName);
		    return field.getInt(null);
		} catch (Exception e) {
		    Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
		    return android.R.color.transparent;
		}
	}

	@Override
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(EventCodes.CALL_RATE, this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the base class tears down, so no CALL_RATE notification reaches a
		// destroyed screen.
		unRegisterObserver();

		super.onDestroy();
	}

	@Override
	public void onReceiverNotify(int key, Object value, int errorCode) {
		switch (errorCode) {
		case ObserverManager.STATUS_SUCCESS:
			if (EventCodes.CALL_RATE == key) {
				// The value is cast unchecked to a list of RateEntity; a null list or a missing
				// adapter leaves the current list unchanged.
				countryList = (List<RateEntity>) value;
				if (null != mAdapter && null != countryList) {
					prepareContactsList(countryList);
				}
			}
			break;

		default:
			super.onReceiverNotify(key, value, errorCode);
			break;
		}
	}

}
