/*
 * Called once per row view, on its first bind, to fill its empty SwipeMenu.
 */
package com.fensaria.chuguotong.ui.swipemenulistview;

/**
 * 为每一行创建左滑菜单的菜单项
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
