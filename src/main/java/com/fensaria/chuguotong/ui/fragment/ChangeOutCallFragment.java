/*
 * Looks up outgoing international call rates between an origin and a destination country, starting
 * with the United States to China defaults and querying at once. Tapping either country panel
 * opens SelectCountryActivity with fragmentType 0 or 1. The choice comes back through
 * onActivityResult, or through PreferenceStore values in onResume, and updates the panel picked by
 * currentType. The codes held in fromCode, toCode, orgEnCode and desEnCode feed every rate
 * request. Results arrive through the observer for RATE_LIST, are sorted by collation of their
 * pinyin, get section headers by origin country name and go to the adapter.
 */
package com.fensaria.chuguotong.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.ui.activity.SelectCountryActivity;
import com.fensaria.chuguotong.ui.adapter.CallRateAdapter;
import com.fensaria.chuguotong.ui.view.stickylistview.StickyListHeadersListView;
import com.fensaria.chuguotong.vo.entity.RateEntity;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChangeOutCallFragment extends BaseFragment implements View.OnClickListener {

	private LinearLayout fromView, toView;

	private ImageView mFromCountryImg, mToCountryImg;

	private TextView mFromCountryName, mToCountryName;
	private TextView mFromCountryCode, mToCountryCode;

	private Button mLookChange;

	private StickyListHeadersListView mListView;
	private CallRateAdapter mAdapter;// 资费列表适配器

	private List<RateEntity> rateList;// 通话资费

	private View mContentView;// 内容视图
	/**
	 * Chosen by the last panel click and read by viewAndGetResult to decide which side a returned
	 * country updates; initData resets it to 0, the origin side.
	 */
	private int currentType = 0;// 记录打开白开页的类型的变量 0为from变量，1为to变量

	private String orgEnCode;// 打出号码国家缩写码
	private String desEnCode;// 打入号码国家缩写码
	private String fromCode;// 打出国家代码
	private String toCode;// 打入国家代码

	/**
	 * Request codes passed to startActivityForResult for the origin and destination pickers.
	 */
	public final static int COUNTRY_CODE_1 = 201;
	public final static int COUNTRY_CODE_2 = 202;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The observer is registered before initMainView, because initMainView already sends the
		// first rate request through initSpinnerValue.
		regAction();
		initMainView(inflater);
		return mContentView;
	}

	@Override
	protected void initData() {
		mAdapter = new CallRateAdapter(baseActivity);
		mListView.setAdapter(mAdapter);
		currentType = 0;
	}

	private void initMainView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.call_charge_activity, null);
		mListView = (StickyListHeadersListView) mContentView.findViewById(R.id.listView);
		fromView = (LinearLayout) mContentView.findViewById(R.id.change_fromcall);
		toView = (LinearLayout) mContentView.findViewById(R.id.change_tocall);

		mFromCountryImg = (ImageView) mContentView.findViewById(R.id.fromcountryimg);
		mFromCountryName = (TextView) mContentView.findViewById(R.id.fromcountryname);
		mFromCountryCode = (TextView) mContentView.findViewById(R.id.fromcountrycode);

		mToCountryImg = (ImageView) mContentView.findViewById(R.id.tocountryimg);
		mToCountryName = (TextView) mContentView.findViewById(R.id.tocountryname);
		mToCountryCode = (TextView) mContentView.findViewById(R.id.tocountrycode);

		mLookChange = (Button) mContentView.findViewById(R.id.look_callchange);

		fromView.setOnClickListener(this);
		toView.setOnClickListener(this);
		mLookChange.setOnClickListener(this);
		initSpinnerValue();
	}

	// 初始化默认国家并查询
	private void initSpinnerValue() {
		// 国际电话默认值
		orgEnCode = "us";
		desEnCode = "cn";
		fromCode = "001";
		toCode = "0086";

		// For example "us" gives "flag_us", which getResId resolves by reflection to a drawable
		// id.
		String fromFlagName = "flag_" + orgEnCode.toLowerCase(Locale.ENGLISH);
		Drawable fromFlag = getResources().getDrawable(getResId(fromFlagName));
		// Bounds are set to the drawable's minimum size so it draws at its intrinsic dimensions.
		fromFlag.setBounds(0, 0, fromFlag.getMinimumWidth(), fromFlag.getMinimumHeight());
		String toFlagName = "flag_" + desEnCode.toLowerCase(Locale.ENGLISH);
		Drawable toFlag = getResources().getDrawable(getResId(toFlagName));
		toFlag.setBounds(0, 0, toFlag.getMinimumWidth(), toFlag.getMinimumHeight());

		mToCountryName.setText("中国");
		mToCountryImg.setImageDrawable(toFlag);
		// Every "00" is replaced by "+", so "0086" shows as "+86" and "001" as "+1".
		mToCountryCode.setText(toCode.replace("00", "+"));

		mFromCountryName.setText("美国(北美洲)");
		mFromCountryImg.setImageDrawable(fromFlag);
		mFromCountryCode.setText(fromCode.replace("00", "+"));

		getCallChange();
	}

	// 注册观察者
	private void regAction() {
		ObserverManager.getInstance().addObserver(AppConstants.EventCodes.RATE_LIST, this);
	}

	// 反注册观察者
	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.RATE_LIST, this);
	}

	@Override
	public void onResume() {

		Logger.info("ChangeIn", "打电话");
		// The preference values are only applied while countrySelected is set. Clearing it afterwards
		// means the stored selection is applied once per refresh.
		int fragmentType = PreferenceStore.getInstance(baseActivity).getInt("fragmentType", 0);

		// The panel that changes is chosen by currentType, not by the stored fragmentType;
		// fragmentType only gates whether the stored values are applied.
		if ((fragmentType == 0 || fragmentType == 1) && ApiUrls.countrySelected) {
			String code = PreferenceStore.getInstance(baseActivity).getString("searchcode", "");
			String encode = PreferenceStore.getInstance(baseActivity).getString("searchencode", "");
			String name = PreferenceStore.getInstance(baseActivity).getString("searchname", "");
			viewAndGetResult(name, code, encode);
			ApiUrls.countrySelected = false;
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		unRegisterObserver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == fromView) {
			currentType = 0;
			startActivityForResult(
					new Intent(baseActivity, SelectCountryActivity.class).putExtra("fragmentType", currentType),
					COUNTRY_CODE_1);
		} else if (v == toView) {
			currentType = 1;
			startActivityForResult(
					new Intent(baseActivity, SelectCountryActivity.class).putExtra("fragmentType", currentType),
					COUNTRY_CODE_2);
		} else if (v == mLookChange) {
			getCallChange();
		}
	}

	// 国际通话费率查询
	public void getCallChange() {
		// An empty string is sent when no phone number has been stored.
		String mobile = PreferenceStore.getInstance(baseActivity).getString("phone_number", "");
		RateEntity rate = new RateEntity();
		rate.setOrg_countrycode(fromCode);
		rate.setDest_countrycode(toCode);
		rate.setOrg_encode(orgEnCode);
		rate.setDest_encode(desEnCode);
		rate.setRatetype("outgoing");
		rate.setServicestatus("");
		rate.setMobile(mobile);
		// The response comes back asynchronously through onReceiverNotify with code RATE_LIST, not
		// as a return value.
		CallDataRequest.getInstance(baseActivity).sendRequest(AppConstants.EventCodes.RATE_LIST, rate, 2012);
	}

	@Override
	public void onReceiverNotify(int code, Object param, int what) {
		switch (what) {
		case ObserverManager.STATUS_SUCCESS:
			if (AppConstants.EventCodes.RATE_LIST == code) {
				rateList = (List<RateEntity>) param;
				// mAdapter is created in initData, after initView has already sent the first
				// request; a response that arrives before then is dropped.
				if (mAdapter != null) {
					if (rateList != null)
						prepareRateList(rateList);
				}
			}
			break;

		default:
			// Other statuses, and any non-success result, go to the base fragment's handling.
			super.onReceiverNotify(code, param, what);
			break;
		}
	}

	/**
	 * 抽取并初始化集合数据
	 */
	private void prepareRateList(List<RateEntity> rateList) {
		// 对数据根据中文拼音进行排序
		Collections.sort(rateList, new Comparator<RateEntity>() {
			@Override
			public int compare(RateEntity lhs, RateEntity rhs) {
				return compareByPinyin(lhs, rhs);
			}

			public int compareByPinyin(RateEntity lhs, RateEntity rhs) {
				// A Collator for the default locale is fetched on every comparison; keys compare
				// by that locale's collation rules, not by raw char values.
				Collator collator = Collator.getInstance();
				CollationKey key1 = collator.getCollationKey(lhs.getPinyin());
				CollationKey key2 = collator.getCollationKey(rhs.getPinyin());
				return key1.compareTo(key2);
			}
		});

		// 遍历列表，里面保存的相等的字母简称
		List<Integer> sectionPositions = new ArrayList<Integer>();
		List<String> sectionNames = new ArrayList<String>();
		// Each distinct upper-cased origin country name is kept once, with the position where it
		// first appears. For example, names [A, A, B] give sectionNames [A, B] and
		// sectionPositions [0, 2]. A null name becomes "NULL". contains() makes this quadratic in
		// the list size.
		for (int i = 0; i < rateList.size(); i++) {
			String name = String.valueOf(rateList.get(i).getOrg_countryname()).toUpperCase();
			if (!sectionNames.contains(name)) {
				sectionPositions.add(i);
				sectionNames.add(name);
			}
		}
		// The adapter gets the list and the parallel section lists, where sectionPositions.get(k)
		// is the first row of sectionNames.get(k).
		mAdapter.setList(rateList, sectionNames, sectionPositions, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked, so any result intent that carries extras is
		// applied to the side given by currentType.
		if (data == null)
			return;
		Bundle extras = data.getExtras();
		String name = extras.getString("name");
		String code = extras.getString("code");
		String encode = extras.getString("encode");
		viewAndGetResult(name, code, encode);
	}

	/* 显示到界面并查询 */
	private void viewAndGetResult(String name, String code, String encode) {
		// encode must be non-null, because toLowerCase is called on it directly.
		String flagName = "flag_" + encode.toLowerCase(Locale.ENGLISH);
		Drawable flag = getResources().getDrawable(getResId(flagName));
		flag.setBounds(0, 0, flag.getMinimumWidth(), flag.getMinimumHeight());
		if (currentType == 0) {
			fromCode = code;
			orgEnCode = encode;
			mFromCountryName.setText(name);
			mFromCountryImg.setImageDrawable(flag);
			String fromDisplayCode = code.replace("00", "+");
			mFromCountryCode.setText(fromDisplayCode);
		} else if (currentType == 1) {
			toCode = code;
			desEnCode = encode;
			mToCountryName.setText(name);
			mToCountryImg.setImageDrawable(flag);
			String toDisplayCode = code.replace("00", "+");
			mToCountryCode.setText(toDisplayCode);
		}
		// Each country change sends a new rate request with the updated codes.
		getCallChange();
	}

	/**
	 * 通过图片名字获取图片图片ID
	 */
	private int getResId(String variableName) {
		try {
			// The drawable id is read by field name through reflection on R.drawable. A missing
			// name returns a transparent colour after logging, so no flag shows.
			return R.drawable.class.getField(variableName).getInt(null);
		} catch (Exception e) {
			Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
		}
		// Reached only when the reflective lookup throws.
		return android.R.color.transparent;
	}

	public void clearData() {
		// Requires initData to have created mAdapter.
		mAdapter.clearList();
	}

}
