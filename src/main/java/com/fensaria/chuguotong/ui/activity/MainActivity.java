/*
 * Hosts the main screen: three bottom tabs (call logs, contacts, dial) whose fragments swap inside
 * one container, plus a sliding side menu that holds PersonalFragment. initView builds the tabs,
 * registers for four observer events and sets up the menu. initData then reads the stored phone
 * number, records a per-cell country-code flag, auto-logs in and sets the push alias. Observer
 * callbacks drive the update and SIM-change dialogs, and onResume handles a pending notification
 * flag and the menu guide. currentTab indexes both mFragments and mTabs, which share one order.
 */
package com.fensaria.chuguotong.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.config.AppConstants;
import com.fensaria.chuguotong.app.App;
import com.fensaria.chuguotong.core.util.Logger;
import com.fensaria.chuguotong.entity.Response;
import com.fensaria.chuguotong.logic.AbroadLogic;
import com.fensaria.chuguotong.logic.AccountsManagerLogic;
import com.fensaria.chuguotong.logic.FileDownloadLogic;
import com.fensaria.chuguotong.logic.RequestLogic;
import com.fensaria.chuguotong.logic.util.PhoneUtil;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.observer.ObserverManager;
import com.fensaria.chuguotong.observer.ReceiverObserver;
import com.fensaria.chuguotong.ui.location.CellInfoHelper;
import com.fensaria.chuguotong.ui.callback.MenuListener;
import com.fensaria.chuguotong.ui.dialog.BaseDialog;
import com.fensaria.chuguotong.ui.util.ToastUtil;
import com.fensaria.chuguotong.ui.fragment.CallLogsFragment;
import com.fensaria.chuguotong.ui.fragment.ContactsFragment;
import com.fensaria.chuguotong.ui.fragment.DialFragment;
import com.fensaria.chuguotong.ui.fragment.PersonalFragment;
import com.fensaria.chuguotong.ui.view.slidingmenu.SlidingMenu;
import com.fensaria.chuguotong.vo.entity.LoginEntity;
import com.fensaria.chuguotong.vo.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseFragmentActivity implements
		View.OnClickListener, TagAliasCallback, ReceiverObserver, MenuListener,
		SlidingMenu.OnOpenedListener {

	protected App mApp;

	/**
	 * Index shared by mFragments and mTabs: 0 is call logs, 1 contacts and 2 dial. It starts at 0
	 * in initTab and afterwards changes only in onTabClicked.
	 */
	public int currentTab; // 当前Tab页面索引

	/**
	 * Built in initTab in tab order. Only the first fragment is added to the container up front;
	 * the others are added on their first visit in onTabClicked.
	 */
	private List<Fragment> mFragments; // Fragment

	private List<ImageButton> mTabs; // 底部Tab

	public boolean isShowT9;

	private CallLogsFragment mCallLogsFragment;
	/**
	 * Stored phone number, or "" when none was saved; used both as the auto-login mobile and as
	 * the push alias.
	 */
	private String mobile;

	/**
	 * Assigned in initMenu, not in initLayout or initData.
	 */
	private SlidingMenu mSlidingMenu;
	private Fragment mContent;

	private BaseDialog mUpdateDialog;
	private String updateType;
	private BaseDialog mTestDialog;

	View.OnClickListener onTabClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_main);
		mApp = App.getInstance();
		RequestLogic.getInstance(this);
	}

	@Override
	protected void initData() {
		// 获取存储好的手机号。
		mobile = PreferenceStore.getInstance(this).getString(
				"phone_number", "");
		// mSlidingMenu is set by initMenu during initView, so this line needs initView to have run
		// before initData.
		mSlidingMenu.setOnOpenedListener(this);
		initLocationInfo();
		autoLogin();
		// Registers the stored number as the push alias; the outcome goes to gotResult, which does
		// nothing with it.
		JPushInterface.setAlias(this, mobile, this);
	}

	private void autoLogin() {
		// Once ApiUrls marks a successful login, no request is sent, so coming back through
		// initData does not log in again.
		if(ApiUrls.loginSuccess) return;
		// 自动登录
		LoginEntity loginEntity = new LoginEntity();
		// Logs in with the stored number and an empty verify code, using request id 2001.
		loginEntity.setMobile(mobile);
		loginEntity.setVerifyCode("");
		RequestLogic.getInstance(App.getInstance()).sendRequest(
				AppConstants.EventCodes.CODE_LOGIN,
				loginEntity, 2001);
	}

	/** 初始化位置信息判断 */
	private void initLocationInfo() {
		CellInfoHelper cellInfoHelper = new CellInfoHelper(MainActivity.this);

		JSONArray cellinfo = cellInfoHelper.getCellInfo();

		Logger.debug(MainActivity.class.getSimpleName(), cellinfo.toString());

		// Every cell writes the same "isintchina" key, so the value left is the one from the last
		// cell in the array. An empty array leaves any earlier value untouched. Example: cells
		// with codes 460 then 310 end with false stored.
		for (int i = 0; i < cellinfo.length(); i++) {
			try {
				String mcc = cellinfo.getJSONObject(i).getString(
						"mobile_country_code");
				if ("460".equals(mcc)) {
					PreferenceStore.getInstance(MainActivity.this).putBoolean(
							"isintchina", true);
				} else {
					PreferenceStore.getInstance(MainActivity.this).putBoolean(
							"isintchina", false);
				}

			} catch (JSONException e) {
				// A cell without a mobile_country_code entry throws here; the trace is printed and
				// the loop moves on to the next cell.
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		View content = findViewById(R.id.bottomBar);

		mTabs = new ArrayList<ImageButton>();
		// Button order must match the fragment order in initTab, because onTabClicked uses one tag
		// as an index into both lists.
		mTabs.add((ImageButton) content.findViewById(R.id.tabCall));
		mTabs.add((ImageButton) content.findViewById(R.id.tabContact));
		mTabs.add((ImageButton) content.findViewById(R.id.tabDial));

		// initTab selects mTabs.get(0), so the buttons must be collected first.
		initTab();
		registAction();

		// check the menu.
		initMenu(savedInstanceState);
	}

	/** 初始化menu . */
	private void initMenu(Bundle savedInstanceState) {

		// With no menu_frame in the layout, the menu layout becomes the behind view and a swipe
		// anywhere opens it. If the layout already holds menu_frame, a blank behind view is set
		// and sliding is turned off.
		if (findViewById(R.id.menu_frame) == null) {
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}

		// set the Above View
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		}

		// PersonalFragment fills menu_frame in both branches; replace keeps a single instance in
		// that frame.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new PersonalFragment()).commit();

		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeEnabled(false);
		mSlidingMenu.setBehindScrollScale(0.25f);
		mSlidingMenu.setFadeDegree(0.25f);

		mSlidingMenu.setBackgroundImage(R.drawable.menu_background);
	}

	/** 初始化Tab */
	private void initTab() {

		currentTab = 0;

		mFragments = new ArrayList<Fragment>();

		// call logs tab.
		mCallLogsFragment = new CallLogsFragment();
		// Each tab fragment gets this activity through AddCallBack, which lets it reach callback
		// and openMenu to toggle or show the side menu.
		mCallLogsFragment.AddCallBack(this);
		mFragments.add(mCallLogsFragment);

		// contacts tab.
		ContactsFragment contactsFragment = new ContactsFragment();
		contactsFragment.AddCallBack(this);
		mFragments.add(contactsFragment);

		// dial tab.
		DialFragment dialFragment = new DialFragment();
		dialFragment.AddCallBack(this);
		// The dial fragment starts with its T9 view shown; onTabClicked then shows or hides it on
		// every tab switch.
		dialFragment.showT9View();
		mFragments.add(dialFragment);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// Only the call-logs fragment is attached now; contacts and dial stay detached until first
		// selected.
		fragmentTransaction.add(R.id.fragment_tab_content,
				mFragments.get(currentTab));

		fragmentTransaction.commit();

		// 底部按钮默认选中状态
		mTabs.get(currentTab).setSelected(true);// call
	}

	@Override
	protected void onResume() {
		super.onResume();
		String flag = PreferenceStore.getInstance(this).getString("flag", "");
		if ("notification".equals(flag)) {

			// A "notification" flag puts the call-logs fragment into notification mode and
			// switches to tab 0. The flag is then cleared, so this happens once per notification.
			mCallLogsFragment.initWithNotification();
			onTabClicked(mTabs.get(0));
			PreferenceStore.getInstance(getApplicationContext()).putString("flag", "");
		}
		

		// While the guide flag is false, every resume opens the side menu after 100 ms; nothing in
		// this class sets that flag.
		if (!PreferenceStore.getInstance(this).getBoolean(
				ApiUrls.KEY_MENU_GUIDE_SHOWN, false)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					openMenu();
				}
			}, 100);

		}
	}

	public void onTabClicked(View view) {
		// The tag is the index into both lists, so it must be 0, 1 or 2. A view with no tag yields
		// the text "null", and parseInt throws NumberFormatException.
		int tag = Integer.parseInt(String.valueOf(view.getTag()));

		// Only the dial tab shows the T9 keypad; every other tab hides it.
		if (tag == 2) {
			((DialFragment) mFragments.get(2)).showT9View();
		}

		if (tag != 2) {
			((DialFragment) mFragments.get(2)).hideT9View();
		}

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// Example: moving from tab 0 to tab 1 hides call logs, adds contacts on the first visit,
		// then shows it. Picking the current tab hides and shows the same fragment in one
		// transaction, so it stays visible.
		fragmentTransaction.hide(mFragments.get(currentTab));

		if (!mFragments.get(tag).isAdded()) {
			fragmentTransaction.add(R.id.fragment_tab_content,
					mFragments.get(tag));
		}

		fragmentTransaction.show(mFragments.get(tag)).commit();

		// The old button is cleared before currentTab moves, because currentTab still points at
		// the previous tab here.
		mTabs.get(currentTab).setSelected(false);
		mTabs.get(tag).setSelected(true);
		currentTab = tag;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back sends the whole task to the background instead of finishing, so the activity
			// keeps its state. Every other key goes to the superclass.
			moveTaskToBack(true);
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the four registrations made in registAction; both methods must list the same
		// event codes.
		unRegistAction();
	}

	/**
	 * regist observer.
	 */
	private void registAction() {
		// Registered from initView, so onReceiverNotify can fire from then until onDestroy.
		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.CODE_LOGIN_SUCCESS, this);

		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.CODE_CHECK_UPDATE, this);
		ObserverManager.getInstance().addObserver(
				AppConstants.EventCodes.CODE_CHECK_SIM, this);
		ObserverManager.getInstance().addObserver(AppConstants.EventCodes.CODE_ABROAD_TEST, this);
	}

	/**
	 * unregist observer.
	 */
	private void unRegistAction() {
		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.CODE_LOGIN_SUCCESS, this);

		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.CODE_CHECK_UPDATE, this);
		ObserverManager.getInstance().removeObserver(
				AppConstants.EventCodes.CODE_CHECK_SIM, this);
		ObserverManager.getInstance().removeObserver(AppConstants.EventCodes.CODE_ABROAD_TEST, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public Fragment getCurrentFragment() {
		return mFragments.get(currentTab);
	}

	@Override
	public void onReceiverNotify(int eventCode, Object msgObj, int status) {
		super.onReceiverNotify(eventCode, msgObj, status);
		// Only STATUS_SUCCESS is acted on; any other status gets only the base handling.
		switch (status) {
		case ObserverManager.STATUS_SUCCESS:

			if (AppConstants.EventCodes.CODE_LOGIN_SUCCESS == eventCode
					&& status == ObserverManager.STATUS_SUCCESS) {
				// 无需处理
			} else if (AppConstants.EventCodes.CODE_CHECK_UPDATE == eventCode) {
				Map<String, Object> map = (Map<String, Object>) msgObj;
				// A null update payload shows no dialog and no message.
				if (map == null) {
					return;
				}

				// String.valueOf turns a missing key into the text "null", which then appears in
				// the dialog as is.
				String versionname = String.valueOf(map.get("versionname"));
				String versionno = String.valueOf(map.get("versionno"));
				String content = String.valueOf(map.get("content"));
				final String downloadUrl = String.valueOf(map.get("download"));
				// Kept in a field because the update dialog's cancel reads it at click time. With "1",
				// cancel does nothing, and since the dialog is not cancelable, only confirm closes
				// it.
				updateType = String.valueOf(map.get("updatetype"));
				initUpdateDialogView(versionname, versionno, content,
						downloadUrl);

			} else if (eventCode == AppConstants.EventCodes.CODE_CHECK_SIM) {
				// Whenever the saved subscriber id differs from the current SIM's, including the
				// first check with nothing saved, the test dialog appears. The new id is saved, so
				// the same SIM does not trigger it again.
				String storedId = PreferenceStore.getInstance(MainActivity.this).getString(ApiUrls.KEY_SUBSCRIBER_ID, "");
				String simNumber = PhoneUtil.getSubscriberId(MainActivity.this);
				if (!storedId.equals(simNumber)) {
					initTestDialogView();
					PreferenceStore.getInstance(MainActivity.this).putString(ApiUrls.KEY_SUBSCRIBER_ID, simNumber);
				}
			}else if (eventCode == AppConstants.EventCodes.CODE_ABROAD_TEST) {
				// Reply to the request sent from the test dialog's confirm button; its description
				// is shown as a toast.
				Response response = (Response)msgObj;
				ToastUtil.show(MainActivity.this,response.getDesc());
			}

			break;

		default:
			break;
		}

	}

	private void initUpdateDialogView(String name, String version,
			String content, final String downloadUrl) {
		// A new dialog is built for each update event. It is shown first and then filled with its
		// title, message and buttons.
		mUpdateDialog = new BaseDialog(this);
		mUpdateDialog.show();

		mUpdateDialog.hasTitle(true);
		mUpdateDialog.setTitleText(getResources().getString(
				R.string.set_appupdate));
		TextView confirmBtn = new TextView(this);
		confirmBtn.setText(getResources().getString(R.string.login_ok));
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileDownloadLogic.getInstance(MainActivity.this).download(
						AppConstants.EventCodes.CODE_DOWNLOAD_APK, downloadUrl);
				mUpdateDialog.dismiss();
			}
		});
		TextView cancelBtn = new TextView(this);
		cancelBtn.setText(getResources().getString(R.string.set_cancle));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!"1".equals(updateType)) {
					mUpdateDialog.dismiss();
				}

			}
		});

		mUpdateDialog.setCancelable(false);

		// Example: name "2.1.0", version "21" and content "Fixes" give "2.1.0V21", with "Fixes" on
		// the next line.
		mUpdateDialog.setMsgText(name + "V" + version + "\n" + content);

		mUpdateDialog.setChooseDialog(new TextView[] { cancelBtn,
				confirmBtn });

	}
	
	private void initTestDialogView() {
		mTestDialog = new BaseDialog(this);
		mTestDialog.show();

		mTestDialog.hasTitle(true);
		mTestDialog.setTitleText(getResources().getString(
				R.string.set_testabroad));
		TextView confirmBtn = new TextView(this);
		confirmBtn.setText(getResources().getString(R.string.set_test));
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the abroad test with no payload and request id 2027. The CODE_ABROAD_TEST
				// branch of onReceiverNotify toasts the response's description.
				AbroadLogic.getInstance(MainActivity.this).sendRequest(AppConstants.EventCodes.CODE_ABROAD_TEST, null, 2027);
				mTestDialog.dismiss();
			}
		});
		TextView cancelBtn = new TextView(this);
		cancelBtn.setText(getResources().getString(R.string.set_cancle));
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mTestDialog.dismiss();

			}
		});

		// Back and outside taps do nothing, so only the two buttons close this dialog.
		mTestDialog.setCancelable(false);

		mTestDialog.setMsgText(getResources().getString(
				R.string.abroad_dilog_param1));

		mTestDialog.setChooseDialog(new TextView[] { cancelBtn,
				confirmBtn });

	}
	/** 推送别名设置回调 */
	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {

	}

	/** menu openedlistenter. */
	@Override
	public void onOpened() {
	}

	/** 获取账户余额 */
	private void getAccountsBalance() {
		// Reads the number from preferences at call time rather than from the mobile field; uses
		// request id 2009.
		String mobile = PreferenceStore.getInstance(this).getString(
				"phone_number", "");
		UserEntity userEntity = new UserEntity();
		userEntity.setMobile(mobile);
		AccountsManagerLogic.getInstance(this).sendRequest(
				AppConstants.EventCodes.CODE_ACCOUNT_BALANCE, userEntity, 2009);
	}

	@Override
	public void callback() {
		// MenuListener entry point; flips the side menu between open and closed.
		toggle();
	}

	@Override
	public void openMenu() {
		// Also called from onResume's delayed Runnable for the menu guide.
		showMenu();
	}
}
