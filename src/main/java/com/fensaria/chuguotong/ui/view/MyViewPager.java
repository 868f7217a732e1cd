package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势翻页的ViewPager；关闭后只能用setCurrentItem切换页面。
 */
public class MyViewPager extends ViewPager {

	private boolean mEnable = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPagerEnable(boolean enable) {
		this.mEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mEnable && super.onTouchEvent(ev);
	}
}
