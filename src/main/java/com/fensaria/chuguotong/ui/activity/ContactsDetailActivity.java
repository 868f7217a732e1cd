/*
 * Shows one contact on two swipeable pages, a call log at index 0 and a detail page at index 1,
 * with a radio tab bar and a sliding indicator that follow the pager. The static starters pack
 * either a ContactEntity or a number and name into the intent. initData reads the intent on a
 * background thread, resolves the contact, builds both fragments with one shared argument bundle,
 * then posts to the UI thread to attach the adapter, pick the start page and set the title. The
 * tab listener and onPageSelected keep tabs and pager in step.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.logic.ContactManager;
import com.fensaria.chuguotong.ui.fragment.CallTransferSwitchFragment;
import com.fensaria.chuguotong.ui.fragment.ContactsCallLogFragment;
import com.fensaria.chuguotong.ui.fragment.ContactsDetailInfoFragment;
import com.fensaria.chuguotong.vo.entity.ContactEntity;

import java.util.ArrayList;
import java.util.List;

public class ContactsDetailActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private RadioGroup mTabGroup;
	private TextView mNavigationTitle;
	private View mIndicator;
	private ContactsDetailPagerAdapter mViewPagerAdapter;

	private ContactEntity mContact;
	private String mNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		initLayout();
		// initView must run before initData, because the UI runnable posted by initData uses the
		// pager, title and indicator found in initView and the indicator width set there.
		initView(savedInstanceState);
		initData();
	}

	public static void startContactsDetailActivity(Context context,
			String contactNumber, String contactName, int pageIndex,
			String pageType) {
		// Any index outside 0..1 falls back to 0, so 2 or -1 opens the call log page.
		if (pageIndex > 1 || pageIndex < 0) {
			pageIndex = 0;
		}
		Intent intent = new Intent(context, ContactsDetailActivity.class);
		intent.putExtra("contact_number", contactNumber);
		intent.putExtra("contact_name", contactName);
		intent.putExtra("page_index", pageIndex);
		intent.putExtra("page_type", pageType);
		context.startActivity(intent);
	}

	public static void startContactsDetailActivity(Context context,
			ContactEntity contact) {
		// With no index given, the detail page at index 1 opens first.
		startContactsDetailActivity(context, contact, 1);
	}

	public static void startContactsDetailActivity(Context context,
			ContactEntity contact, int pageIndex) {
		if (pageIndex > 1 || pageIndex < 0) {
			pageIndex = 0;
		}
		Intent intent = new Intent(context, ContactsDetailActivity.class);
		intent.putExtra("contact_info", contact);
		intent.putExtra("page_index", pageIndex);
		context.startActivity(intent);
	}

	/**
	 * Without the super call, neither view nor fragment state goes into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存fragment的状态
	}

	protected void initLayout() {
		setContentView(R.layout.contacts_detail_activity);
	}

	protected void initData() {
		BackgroundExecutor.getExecutor().execute(new Runnable() {

			public void run() {
				final Intent intent = getIntent();
				if (intent != null) {
					mContact = (ContactEntity) intent
							.getSerializableExtra("contact_info");
					mNumber = intent.getStringExtra("contact_number");
					final int pageIndex = getIntent().getIntExtra("page_index",
							0);
					final String pageType = getIntent().getStringExtra(
							"page_type");

					Fragment baseFragment = new ContactsCallLogFragment();

					Fragment infoFragment = null;
					// Without a contact_info extra, ContactManager looks the contact up by name
					// and number; if it finds none, mContact stays null and the title later shows
					// the unknown-number or stranger text.
					if (mContact == null) {
						String contactName = intent
								.getStringExtra("contact_name");
						mContact = ContactManager.getInstance(App.getInstance()).findContact(
								contactName, mNumber);
					} else {
						// 判断是否是来电转接按钮操作的联系人
						if (getString(R.string.call_transfer_on).equals(
								mContact.getLocalname())
								|| getString(R.string.call_transfer_off)
										.equals(mContact.getLocalname())) {
							// A passed contact whose local name equals the call-transfer on or off
							// string gets the switch page. A looked-up contact always gets the
							// normal detail page.
							infoFragment = new CallTransferSwitchFragment();
						}
					}
					if (infoFragment == null) {
						infoFragment = new ContactsDetailInfoFragment();
					}

					// Both fragments get the same Bundle instance with the contact, number and
					// page type.
					Bundle data = new Bundle();
					data.putSerializable("contact_info", mContact);
					data.putString("contact_number", mNumber);
					data.putString("page_type", pageType);
					baseFragment.setArguments(data);
					infoFragment.setArguments(data);

					final List<Fragment> fragmentList = new ArrayList<>();
					fragmentList.add(baseFragment);
					fragmentList.add(infoFragment);

					// Views and the fragment manager are only touched inside this UI-thread
					// runnable; until it runs, the pager has no adapter.
					runOnUiThread(new Runnable() {

						public void run() {
							mViewPagerAdapter = new ContactsDetailPagerAdapter(
									getSupportFragmentManager(), fragmentList);
							mViewPager.setAdapter(mViewPagerAdapter);
							mViewPager.setCurrentItem(pageIndex);
							if (mContact == null) {
								if (TextUtils.isEmpty(mNumber)) {
									mNavigationTitle.setText(getResources()
											.getString(
													R.string.contact_unknownumber));
								} else {
									mNavigationTitle
											.setText(getResources()
													.getString(
															R.string.contact_stranger));
								}
							} else {
								mNavigationTitle.setText(mContact
										.getDisplayName());
							}
							// Places the indicator under the start tab. With a 1080-pixel screen
							// and two tabs, each tab is 540 wide, so page 1 puts it at x = 540.
							mIndicator
									.setX(mIndicator.getLayoutParams().width
											* pageIndex);
						}

					});
				}
			}

		});

	}

	protected void initView(Bundle savedInstanceState) {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mTabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mNavigationTitle = (TextView) findViewById(R.id.navigationTitle);
		mIndicator = findViewById(R.id.indicator);

		findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		mViewPager.setOnPageChangeListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Each tab's share of the screen width, which both initData and onPageScrolled multiply by
		// a page index.
		mIndicator.getLayoutParams().width = metrics.widthPixels
				/ mTabGroup.getChildCount();

		mTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int selectIndex = checkedId == R.id.tabCallLog ? 0 : 1;
				// These checks skip reselecting the current page, which also stops the loop back
				// from onPageSelected. They also ignore taps until an adapter with enough pages is
				// attached.
				if (mViewPager.getCurrentItem() != selectIndex && mViewPager.getAdapter() != null
						&& mViewPager.getAdapter().getCount() > selectIndex) {
					mViewPager.setCurrentItem(selectIndex);
				}
			}

		});

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Integer math adds the offset pixels divided by the page count to one indicator width per
		// page already passed. For 2 pages, width 540, position 0 and a 400 px offset, x = 200. A
		// zero offset leaves x as it is.
		if (positionOffsetPixels != 0) {
			mIndicator.setX(positionOffsetPixels / mViewPagerAdapter.getCount()
					+ mIndicator.getWidth() * position);
		}
	}

	public void onPageSelected(int position) {
		((RadioButton) mTabGroup.getChildAt(position)).setChecked(true);
	}

	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * The adapter keeps the caller's list itself, not a copy, so setFragments edits that same list
	 * in place. A null argument leaves the list empty before the change is signalled.
	 */
	class ContactsDetailPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public ContactsDetailPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		public void setFragments(List<Fragment> fragments) {
			this.fragments.clear();
			if (fragments != null) {
				this.fragments.addAll(fragments);
			}
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

	}

}
