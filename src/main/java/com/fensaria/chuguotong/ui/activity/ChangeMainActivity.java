/*
 * Hosts a two-tab rates screen: a MyViewPager holding the outgoing-rate fragment on page 0 and the
 * incoming-rate fragment on page 1, kept in step with a FlowRadioGroup. Checking a radio button
 * clears that fragment's data, asks it to fetch rates again, and moves the pager; swiping checks
 * the matching button. onCreate registers with App and then runs layout, views and data in that
 * order. initData asks for the country list only when the static CallDataRequest.countries cache
 * is null or empty.
 */
package com.fensaria.chuguotong.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.config.AppConstants.EventCodes;
import com.fensaria.chuguotong.logic.CallDataRequest;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.adapter.FragmentPagerListAdapter;
import com.fensaria.chuguotong.ui.fragment.BaseFragment;
import com.fensaria.chuguotong.ui.fragment.ChangeInCallFragment;
import com.fensaria.chuguotong.ui.fragment.ChangeOutCallFragment;
import com.fensaria.chuguotong.ui.view.FlowRadioGroup;
import com.fensaria.chuguotong.ui.view.MyViewPager;
import com.fensaria.chuguotong.vo.entity.RateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线资费界面
 */
public class ChangeMainActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private MyViewPager mViewPager;
	private FragmentPagerListAdapter mAdapter;
	private ChangeInCallFragment mInCallFragment;
	private ChangeOutCallFragment mOutCallFragment;
	private ImageButton backButton;
	private RadioButton mBtnInCall;
	private RadioButton mBtnOutCall;
	private FlowRadioGroup mRadioGroup;
	protected App mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		mApp = App.getInstance();
		initLayout();
		// initView needs the layout set first, and initData runs after the views exist.
		initView(savedInstanceState);
		initData();
	}

	protected void initLayout() {
		setContentView(R.layout.change_main_activity);
	}

	protected void initData() {
		initCountryCode();

	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// The action-bar back button behaves like the system back key.
			super.onBackPressed();

		}
	    
	}

	protected void initView(Bundle savedInstanceState) {
		mViewPager = (MyViewPager) findViewById(R.id.change_call_viewPager);
		mRadioGroup = (FlowRadioGroup) findViewById(R.id.radioGroup);
		mBtnInCall = (RadioButton) findViewById(R.id.inCall);
		mBtnOutCall = (RadioButton) findViewById(R.id.outCall);
		backButton = (ImageButton) findViewById(R.id.actionbar_back_btn);
		backButton.setOnClickListener(this);
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();

		mInCallFragment = new ChangeInCallFragment();
		mOutCallFragment = new ChangeOutCallFragment();

		// The order of this list fixes the page indexes, out-call 0 and in-call 1, which the radio
		// listener and onPageSelected both assume.
		fragments.add(mOutCallFragment);
		fragments.add(mInCallFragment);

		mAdapter = new FragmentPagerListAdapter(getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);

		mRadioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnRadioCheckedListener() {

			@Override
			public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
				// Maps the checked button to a page: inCall goes to 1 and anything else to 0; the
				// checked tab's text turns red and the other's turns white.
				int position = 0;
				if (checkedId == R.id.inCall) {
					position = 1;
					mBtnInCall.setTextColor(getResources().getColor(R.color.red));
					mBtnOutCall.setTextColor(getResources().getColor(R.color.white));
					mInCallFragment.clearData();
					mInCallFragment.getCallChange();
				} else {
					position = 0;
					mBtnInCall.setTextColor(getResources().getColor(R.color.white));
					mBtnOutCall.setTextColor(getResources().getColor(R.color.red));
					mOutCallFragment.clearData();
					mOutCallFragment.getCallChange();
				}

				// When a swipe has already moved the pager to this page, this skips a second
				// setCurrentItem.
				if (mViewPager.getCurrentItem() != position) {

					mViewPager.setCurrentItem(position);

				}
			}

		});
	}

	protected void initCountryCode() {
		PreferenceStore pStore = PreferenceStore.getInstance(this);
		String phoneNum = pStore.getString("phone_number", "");
		// Fetches the countries only when the shared cache is null or empty, so later visits reuse
		// the list already loaded.
		if (CallDataRequest.countries == null
				|| (CallDataRequest.countries != null && CallDataRequest.countries.isEmpty())) {
			RateEntity rateEntity = new RateEntity();
			// Asks for countries with outgoing rates and "inservice" status for the stored phone
			// number.
			rateEntity.setRatetype("outgoing");
			rateEntity.setServicestatus("inservice");
			rateEntity.setMobile(phoneNum);
			CallDataRequest.getInstance(ChangeMainActivity.this).sendRequest(EventCodes.COUNTRY_LIST, rateEntity,
					2011);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// Page 0 checks the out-call button and any other page checks the in-call button, setting
		// its tab background each time.
		if (position == 0) {
			mBtnOutCall.setBackgroundResource(R.drawable.call_tab_bg_left);
			mBtnOutCall.setChecked(true);

		} else {
			mBtnInCall.setBackgroundResource(R.drawable.call_tab_bg_right);
			mBtnInCall.setChecked(true);
		}
	}

}
