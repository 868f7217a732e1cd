/*
 * Holds one row's menu items in insertion order; SwipeMenuListView fills it through a
 * SwipeMenuCreator and reads the list back to build buttons.
 */
package com.fensaria.chuguotong.ui.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的左滑菜单：按添加顺序排列的菜单项，第一个的序号为0。
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu() {
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
