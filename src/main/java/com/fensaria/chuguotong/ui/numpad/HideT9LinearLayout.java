/*
 * Makes a LinearLayout inflated from XML into the button that collapses the dial numpad. It
 * registers itself as its own click listener. A click is forwarded to the fragment given through
 * setFragment, and only acts when that fragment is a DialFragment.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fensaria.chuguotong.ui.fragment.DialFragment;

/**
 * 收起拨号盘的按钮：点击后让拨号页隐藏T9键盘。
 */
public class HideT9LinearLayout extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private Fragment mFragment;

	public HideT9LinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clicks are wired in the constructor, so the XML needs no onClick attribute and callers
		// only have to supply the fragment.
		this.setOnClickListener(this);
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置拨号页，点击时由它收起键盘
	 */
	public void setFragment(Fragment fragment) {
		this.mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Only the dial tab owns the numpad; before setFragment a click does nothing.
		if (mFragment instanceof DialFragment) {
			((DialFragment) mFragment).hideT9View();
		}
	}
}
