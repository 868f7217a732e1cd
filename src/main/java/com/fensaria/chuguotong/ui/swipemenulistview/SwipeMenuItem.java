/*
 * Describes one swipe-menu button. The setters store a background, an icon resource and a pixel
 * width, and SwipeMenuListView reads them through the package-private getters when it builds a
 * row's strip.
 */
package com.fensaria.chuguotong.ui.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单中的一个按钮：背景、图标和宽度（像素）。
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable mBackground;
	private int mIconRes;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		this.mContext = context;
	}

	public void setBackground(Drawable background) {
		this.mBackground = background;
	}

	public void setIcon(int resId) {
		this.mIconRes = resId;
	}

	public void setWidth(int width) {
		// In pixels; each row's menu width is the sum of its items' widths, and 0 makes the button
		// invisible.
		this.mWidth = width;
	}

	@SuppressWarnings("deprecation")
	Drawable getIcon() {
		// Resource id 0 means no icon; any other id is resolved again on every call.
		return mIconRes == 0 ? null : mContext.getResources().getDrawable(mIconRes);
	}

	Drawable getBackground() {
		return mBackground;
	}

	int getWidth() {
		return mWidth;
	}
}
