/*
 * Builds a plain dialog entirely in code, with no layout resource: a vertical white panel holding
 * a bold title, a message and a row of buttons. The panel is built in the constructor, so every
 * setter works before or after show(). setChooseDialog swaps in the caller's TextViews as buttons
 * of equal width. dp converts all sizes using the display density captured once at construction.
 */
package com.fensaria.chuguotong.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 通用对话框: 标题(可隐藏)、消息、底部一行由调用方创建的按钮.
 * 内容在构造时建好, 所以调用方可以先 show() 再填标题、消息和按钮.
 */
public class BaseDialog extends Dialog {

	private TextView mTitleView;
	private TextView mMsgView;
	private LinearLayout mButtonLayout;
	/**
	 * Display density read once, used by dp for every padding and width.
	 */
	private final float density;

	public BaseDialog(Context context) {
		super(context);
		// Must come before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// Keeps short messages from producing a very narrow dialog.
		root.setMinimumWidth(dp(280));

		mTitleView = new TextView(context);
		mTitleView.setTextSize(18);
		mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleView.setTextColor(Color.BLACK);
		mTitleView.setPadding(dp(16), dp(16), dp(16), 0);
		// 默认无标题, 由 hasTitle(true) 打开
		mTitleView.setVisibility(TextView.GONE);
		root.addView(mTitleView);

		mMsgView = new TextView(context);
		mMsgView.setTextSize(16);
		mMsgView.setTextColor(Color.DKGRAY);
		mMsgView.setPadding(dp(16), dp(16), dp(16), dp(16));
		root.addView(mMsgView);

		mButtonLayout = new LinearLayout(context);
		mButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(mButtonLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel; for example, density 1.5 turns 280 into 420.5 and then 420,
		// and density 1.33 turns 16 into 21.78 and then 21.
		return (int) (value * density + 0.5f);
	}

	/** 显示或隐藏标题行 */
	public void hasTitle(boolean hasTitle) {
		mTitleView.setVisibility(hasTitle ? TextView.VISIBLE : TextView.GONE);
	}

	/** 只改文字, 不改标题行的显示状态 */
	public void setTitleText(String title) {
		// If hasTitle(true) has not been called, the text is set but stays hidden.
		mTitleView.setText(title);
	}

	public void setMsgText(String msg) {
		mMsgView.setText(msg);
	}

	/**
	 * 用给定的按钮替换底部按钮行, 按数组顺序等宽排列. 点击事件由调用方设置.
	 * 同一组按钮可以反复传入.
	 */
	public void setChooseDialog(TextView[] buttons) {
		// Old buttons are always removed first, so null or an empty array leaves the dialog with
		// no buttons.
		mButtonLayout.removeAllViews();
		if (buttons == null) {
			return;
		}
		for (TextView button : buttons) {
			// A view can have only one parent and addView throws otherwise, so a button still
			// attached somewhere, including to this row from an earlier call, is detached first.
			ViewParent parent = button.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(button);
			}
			button.setGravity(Gravity.CENTER);
			button.setTextSize(16);
			button.setTextColor(Color.rgb(0x33, 0x99, 0xFF));
			button.setPadding(dp(8), dp(12), dp(8), dp(12));
			button.setClickable(true);
			// Width 0 with weight 1 splits the row evenly; for example, three buttons each get a
			// third.
			mButtonLayout.addView(button, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
	}
}
