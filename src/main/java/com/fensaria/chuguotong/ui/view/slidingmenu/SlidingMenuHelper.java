/*
 * Wraps an activity in a SlidingMenu in two phases. onCreate makes the menu. setContentView only
 * records the content view, while setBehindContentView also puts its view into the menu at once.
 * onPostCreate then moves the content into the menu and puts the menu where the content was. Later
 * calls such as toggle, the show methods, back-key handling and state saving forward to that menu,
 * so onCreate must run before any of them and before setBehindContentView.
 */
package com.fensaria.chuguotong.ui.view.slidingmenu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 为Activity加上侧滑菜单：onCreate中创建SlidingMenu，onPostCreate中把Activity的内容视图
 * 放进SlidingMenu的上层、菜单视图放进下层，再把SlidingMenu放回原来内容所在的位置。
 */
public class SlidingMenuHelper {

	/**
	 * Bundle key for whether the menu was open; onSaveInstanceState writes it and restoreState
	 * reads it.
	 */
	private static final String KEY_MENU_OPEN = "SlidingMenuHelper.open";

	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;
	private View mViewAbove;
	private View mViewBehind;
	/** true 时标题栏随内容一起滑动（包住整个窗口），false 时只滑动内容区域 */
	private boolean mSlidingActionBar;

	public SlidingMenuHelper(Activity activity) {
		this.mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		mSlidingMenu = new SlidingMenu(mActivity);
	}

	/**
	 * 把内容视图和菜单视图装进SlidingMenu，并恢复保存的菜单打开状态。
	 * 没有设置菜单视图时Activity保持原样。
	 */
	public void onPostCreate(Bundle savedInstanceState) {
		if (mViewBehind == null || mViewAbove == null) {
			return;
		}
		ViewGroup parent;
		View above;
		// With the action bar sliding, the decor view's first child is moved, so the title bar
		// moves too. Otherwise only the recorded content view inside android.R.id.content is
		// moved.
		if (mSlidingActionBar) {
			parent = (ViewGroup) mActivity.getWindow().getDecorView();
			above = parent.getChildAt(0);
		} else {
			parent = (ViewGroup) mActivity.getWindow().findViewById(android.R.id.content);
			above = mViewAbove;
		}
		// Keeping the index puts the menu back at the content's old place in the parent's child
		// order.
		int index = parent.indexOfChild(above);
		parent.removeView(above);
		// The content must be opaque, or the menu would show through it.
		if (above.getBackground() == null) {
			// Uses the theme's windowBackground resource. An id of 0 means the theme gives none,
			// and the view is left as it is.
			TypedArray a = mActivity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			int background = a.getResourceId(0, 0);
			a.recycle();
			if (background != 0) {
				above.setBackgroundResource(background);
			}
		}
		mSlidingMenu.setContent(above);
		parent.addView(mSlidingMenu, index, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The open state is restored only after the views are in place, so a reopened menu has its
		// content attached.
		restoreState(savedInstanceState);
	}

	/**
	 * 恢复onSaveInstanceState保存的菜单打开状态
	 */
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null && mSlidingMenu != null
				&& savedInstanceState.getBoolean(KEY_MENU_OPEN)) {
			mSlidingMenu.showMenu();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(KEY_MENU_OPEN, mSlidingMenu != null && mSlidingMenu.isMenuShowing());
	}

	/** 必须在onPostCreate之前调用 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
		this.mSlidingActionBar = slidingActionBarEnabled;
	}

	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mViewAbove = view;
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams params) {
		mViewBehind = view;
		view.setLayoutParams(params);
		// Needs onCreate first, because mSlidingMenu is null until then.
		mSlidingMenu.setMenu(view);
	}

	/**
	 * 在菜单视图中查找（内容视图由Activity自己查找）
	 */
	public View findViewById(int id) {
		return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/** 只有左侧一个菜单，与showMenu相同 */
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * 菜单打开时按返回键先关闭菜单
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns true only when it closed an open menu, which stops the back key there. False
		// lets the activity handle the key as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
