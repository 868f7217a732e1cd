/*
 * Shows incoming-call rates for a chosen destination country in a list with section headers. The
 * destination starts as the United States with code 001. The user picks another country through
 * SelectCountryActivity, and the choice returns either through onActivityResult or through
 * preference values read in onResume. Each choice goes through viewAndGetResult, which updates the
 * destination views and calls getCallChange. That request's result arrives as a RATE_LIST notice
 * and is sorted and split into sections before it reaches the adapter. The observer is registered
 * in initData and removed in onDestroy.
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

public class ChangeInCallFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Stays 0 until the destination row is tapped, then becomes 2; viewAndGetResult updates the
	 * destination views only when it is 2.
	 */
	private int currentType=0;
	/**
	 * Request code for the country picker started in onClick.
	 */
	static final public int COUNTRY_CODE_3 = 203;
	/**
	 * Its lower-case form builds the flag name, so "us" gives flag_us. It must be set before
	 * viewAndGetResult, which reads this field rather than its encode parameter.
	 */
	private String desEnCode;
	private String toCode;
	private View mContentView;
	private StickyListHeadersListView mListView;
	private LinearLayout toView;
	private ImageView mToCountryImg;
	private TextView mToCountryName;
	private TextView mToCountryCode;
	private CallRateAdapter mAdapter;
	private List<RateEntity> rateList;
	private Button mLookChange;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		initMainView(inflater);
		return mContentView;
	}

	@Override
	protected void initData() {
		mAdapter=new CallRateAdapter(baseActivity);
		mListView.setAdapter(mAdapter);
		currentType=0;
		regAction();
	}

	private void regAction() {
		ObserverManager.getInstance().addObserver(AppConstants.EventCodes.RATE_LIST, this);
	}

	protected void unRegisterObserver() {
		ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.RATE_LIST, this);
	}

	@Override
	public void onResume() {
		// Runs only when the stored fragmentType is 2 and the shared countrySelected flag is set.
		// The flag is cleared afterwards, so the same selection is not applied again on the next
		// resume.
		if(0x02==PreferenceStore.getInstance(baseActivity).getInt("fragmentType", 0)){
			if(ApiUrls.countrySelected){
				String searchCode= PreferenceStore.getInstance(baseActivity).getString("searchcode", "");
				String searchName=PreferenceStore.getInstance(baseActivity).getString("searchname", "");
				String searchEncode= PreferenceStore.getInstance(baseActivity).getString("searchencode","");
				desEnCode=searchEncode;
				viewAndGetResult(searchName, searchCode,searchEncode);
				ApiUrls.countrySelected=false;
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		unRegisterObserver();
		super.onDestroy();
	}

	/**
	 * 初始化界面主屏幕
	 *
	 * @param inflater 设置布局填充器
	 */
	private void initMainView(LayoutInflater inflater) {
		// Inflated without a parent, so layout parameters on the root element are not applied from
		// a container.
		mContentView = inflater.inflate(R.layout.incall_charge_activity, null);
		mListView = (StickyListHeadersListView) mContentView.findViewById(R.id.listView);
		toView=(LinearLayout) mContentView.findViewById(R.id.change_intocall);

		mToCountryImg=(ImageView) mContentView.findViewById(R.id.intocountryimg);
		mToCountryName=(TextView) mContentView.findViewById(R.id.intocountryname);
		mToCountryCode=(TextView) mContentView.findViewById(R.id.intocountrycode);

		mLookChange=(Button) mContentView.findViewById(R.id.look_callchange);

		toView.setOnClickListener(this);
		mLookChange.setOnClickListener(this);

		initSpinnerValue();
	}

	private void initSpinnerValue() {
		// Default destination; toCode 001 is shown as +1 because each "00" in the code becomes
		// "+".
		desEnCode="us";
		toCode="001";
		String drawableName = "flag_" + desEnCode.toLowerCase(Locale.ENGLISH);
		Drawable flag = getResources().getDrawable(getResId(drawableName));
		flag.setBounds(0, 0, flag.getMinimumWidth(), flag.getMinimumHeight());

		mToCountryName.setText("美国(北美洲)");
		mToCountryImg.setImageDrawable(flag);
		String displayCode=toCode.replace("00", "+");
		mToCountryCode.setText(displayCode);

	}


	@Override
	public void onClick(View v) {
		if(v==toView){
			// Marks the destination as the target, so the returned choice updates the destination
			// views.
			currentType= 2;
			Intent intent = new Intent(baseActivity, SelectCountryActivity.class);

			startActivityForResult(intent.putExtra("fragmentType", currentType),COUNTRY_CODE_3);
		}else if(v==mLookChange){
			getCallChange();
		}
	}


	/**
	 * Sends an incoming ("ingoing") rate request for the current toCode and desEnCode with the
	 * user's stored number, leaving the origin fields empty. The reply comes back through
	 * onReceiverNotify as RATE_LIST.
	 */
	public void getCallChange(){
		String usermobile= PreferenceStore.getInstance(baseActivity).getString("phone_number", "");
		RateEntity rate=new RateEntity();
		rate.setOrg_countrycode("");
		rate.setDest_countrycode(toCode);
		rate.setRatetype("ingoing");
		rate.setServicestatus("");
		rate.setDest_encode(desEnCode);
		rate.setOrg_encode("");
		rate.setMobile(usermobile);
		CallDataRequest.getInstance(baseActivity).sendRequest(AppConstants.EventCodes.RATE_LIST, rate, 2012);
	}


	@Override
	public void onReceiverNotify(int eventCode,Object data,int extra) {
		switch (extra){
			case ObserverManager.STATUS_SUCCESS:
				// A successful reply with a non-null list is sorted and sectioned. A null list or
				// a missing adapter leaves the view as it was, and non-success statuses go to the
				// base class.
				if(AppConstants.EventCodes.RATE_LIST==eventCode){
					rateList = (List<RateEntity>) data;
					if(mAdapter!=null && rateList!=null){
						prepareRateList(rateList);
					}
				}
				break;
			default:
				super.onReceiverNotify(eventCode, data, extra);
				break;
		}
	}

	private void prepareRateList(List<RateEntity> list) {
		// Sorts the received list in place by each entry's pinyin, using the default-locale
		// Collator, so the section pass below sees rows in that order.
		Collections.sort(list, new Comparator<RateEntity>()
		{
			@Override
			public int compare(RateEntity lhs, RateEntity rhs) {
				return compareByPinyin(lhs, rhs);
			}

			public int compareByPinyin(RateEntity org1, RateEntity org2)
			{
				Collator c = Collator.getInstance();
				CollationKey k1 = c.getCollationKey(org1.getPinyin());
				CollationKey k2 = c.getCollationKey(org2.getPinyin());
				return k1.compareTo(k2);
			}
		}
		);

		// sectionPositions holds the index of the first row for each distinct upper-cased origin
		// country name, and sectionNames holds those names. For example, names A, A, B give [0, 2]
		// and [A, B]. A null name becomes "NULL".
		List<Integer> sectionPositions =new ArrayList<Integer>();
		List<String> sectionNames = new ArrayList<String>();
		// A name that reappears after other names starts no new section: for names A, B, A the
		// result is [0, 1] and [A, B].
		for(int i=0;i<list.size();i++){
			String first=String.valueOf(list.get(i).getOrg_countryname()).toUpperCase();
			if (!sectionNames.contains(first)){
				sectionPositions.add(i);
				sectionNames.add(first);
			}
		}
		mAdapter.setList(list, sectionNames, sectionPositions, false);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result changes nothing. Otherwise the name, encode and code extras are applied
		// without checking requestCode or resultCode.
		if(data!=null){
			Bundle b=data.getExtras();
			String returnCName=b.getString("name");
			desEnCode=b.getString("encode");
			String returnCCode=b.getString("code");
			viewAndGetResult(returnCName, returnCCode,desEnCode);
		}
	}

	private void viewAndGetResult(String name,String code,String encode) {
		// Uses the desEnCode field, which both callers set to the returned encode just before
		// calling.
		String drawableName = "flag_" + desEnCode.toLowerCase(Locale.ENGLISH);
		Drawable flag = getResources().getDrawable(getResId(drawableName));
		flag.setBounds(0, 0, flag.getMinimumWidth(), flag.getMinimumHeight());
		// When currentType is not 2, only the request is sent, still for the previous toCode.
		if(currentType==2){
			mToCountryName.setText(name);
			mToCountryImg.setImageDrawable(flag);
			String displayCode=code.replace("00", "+");
			mToCountryCode.setText(displayCode);
			toCode=code;
		}
		getCallChange();
	}


	/**
	 * Resolves a drawable id by field name through reflection. It logs and returns a transparent
	 * colour, so no flag shows, when no drawable has that name.
	 */
	private int getResId(String variableName) {
		try {
			return R.drawable.class.getField(variableName).getInt(null);
		} catch (Exception e) {
			Log.e("COUNTRYPICKER", "Failure to get drawable id.", e);
		}
		return android.R.color.transparent;
	}

	/**
	 * mAdapter is created in initData, so this needs initData to have run.
	 */
	public void clearData() {
		mAdapter.clearList();
	}
}
