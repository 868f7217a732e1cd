/*
 * Declares what an activity with a sliding menu offers: three ways to set the behind view, access
 * to the SlidingMenu, toggling, showing content or either menu, and whether the action bar slides.
 */
package com.fensaria.chuguotong.ui.view.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * 带侧滑菜单的Activity提供的操作，由SlidingMenuHelper实现具体逻辑。
 */
public interface SlidingMenuActions {

	void setBehindContentView(int layoutResId);

	void setBehindContentView(View view);

	void setBehindContentView(View view, ViewGroup.LayoutParams params);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
