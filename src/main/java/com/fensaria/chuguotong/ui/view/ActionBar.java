/*
 * A title bar that inflates the actionbar layout and adds it to itself at full size, holding a
 * back button, a title, a right-side text button and a row of action buttons. Each Action passed
 * to addAction becomes an inflated item view. That view carries the Action as its tag and has this
 * bar as its click listener, so onClick finds the Action again through the tag. removeAction also
 * finds its views by tag. The check-all methods switch between the right button and the action
 * row.
 */
package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;

/**
 * 左侧是返回按钮，中间是标题，右侧是通过Action添加的动作按钮
 */

public class ActionBar extends RelativeLayout implements View.OnClickListener {

	/**
	 * Describes one action button. inflateAction reads the icon and the enabled flag only once,
	 * when it builds the button, so later changes to isEnabled do not reach a button that already
	 * exists.
	 */
	public interface Action {

		int getIconRes();

		void onClick(View view);

		boolean isEnabled();
	}

	public interface ActionClickListener {
		void onClick(View view);
	}

	public abstract static class AbstractAction implements Action {

		private final int iconRes;

		public AbstractAction(int iconRes) {
			this.iconRes = iconRes;
		}

		public int getIconRes() {
			return iconRes;
		}

	}

	public static class SimpleAction extends AbstractAction {

		/**
		 * May be null, in which case onClick does nothing.
		 */
		private ActionClickListener listener;
		private boolean enabled = true;

		public SimpleAction(int iconRes, ActionClickListener listener) {
			super(iconRes);
			this.listener = listener;
		}

		public SimpleAction(int iconRes, ActionClickListener listener,
				boolean enabled) {
			super(iconRes);
			this.listener = listener;
			this.enabled = enabled;
		}

		public void onClick(View view) {
			if (listener != null) {
				listener.onClick(view);
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

	}

	private LayoutInflater mInflater;
	private TextView mTitleView;
	private ImageButton mBackBtn;
	private ImageButton mMoreBtn;
	private LinearLayout mBarView;
	private RelativeLayout mBackRelat;
	private Button mCommonButton;
	private LinearLayout mActionsView;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent, so its root's XML layout params are not applied.
		// It is then added with explicit MATCH_PARENT params instead.
		mBarView = (LinearLayout) mInflater.inflate(R.layout.actionbar, null);
		this.addView(mBarView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		mBackBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_back_btn);
		mMoreBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_more_btn);
		mBackRelat = (RelativeLayout) mBarView
				.findViewById(R.id.back_relative);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) mBarView
				.findViewById(R.id.actionbar_actions);
		mCommonButton = (Button) mBarView
				.findViewById(R.id.actionbar_right_button);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ActionBar);

		// setTitle runs only when the XML title attribute is present. Otherwise the title view
		// keeps the visibility set in its layout.
		final String titleStr = a.getString(R.styleable.ActionBar_title);
		if (titleStr != null)
			setTitle(titleStr);

		a.recycle();
	}

	// 设置返回按钮不可见（仍占位）
	public void setBackActInvisible() {
		mBackBtn.setVisibility(View.INVISIBLE);
	}

	public void setBackActVisible() {
		mBackBtn.setVisibility(View.VISIBLE);
	}

	public void setBackBG(int resid) {
		mBackBtn.setVisibility(View.VISIBLE);
		mBackBtn.setImageResource(resid);
	}

	public void setTitleViewPadding(int left, int top, int right, int bottom) {
		if (mTitleView != null)
			mTitleView.setPadding(left, top, right, bottom);
	}

	public void setBackAction(View.OnClickListener listener) {
		mBackBtn.setVisibility(View.VISIBLE);
		// The same listener goes on both the surrounding container and the button, so a tap on
		// either one triggers back.
		mBackRelat.setOnClickListener(listener);
		mBackBtn.setOnClickListener(listener);
	}

	/** 隐藏后退按钮 */
	public void clearBackAction() {
		mBackBtn.setVisibility(View.GONE);
	}

	/** Get the Right button in title bar. */
	public Button getRightBtn() {
		// Calling this getter also makes the button visible, even when the caller only wants to
		// read it.
		mCommonButton.setVisibility(View.VISIBLE);
		return mCommonButton;
	}
	
	/** Get the Back button in title bar. */
	public ImageButton getBackBtn() {
		return mBackBtn;
	}

	/** Set the right button in title bar. */
	public void setRightBtn(String tips, View.OnClickListener listener) {
		mCommonButton.setVisibility(View.VISIBLE);
		mCommonButton.setText(tips);
		mCommonButton.setOnClickListener(listener);
	}

	/**
	 * Sets the title text for the action bar title text view.
	 * 
	 * @param title of action bar
	 */
	public void setTitle(CharSequence title) {
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(title);
	}

	/**
	 * Sets the title text for the action bar title text view.
	 */
	public void setTitle(int resid) {
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText(resid);
	}

	public void setButtonClickListener(View.OnClickListener listener,
			int buttonID) {
		// buttonID must name a view inside the inflated bar layout. If it does not, findViewById
		// returns null and this call throws a NullPointerException.
		mBarView.findViewById(buttonID).setOnClickListener(listener);
	}

	public void onClick(View view) {
		Object tag = view.getTag();
		// Only clicks from views tagged with an Action are dispatched. Other views that use this
		// bar as their listener are ignored.
		if (tag instanceof Action) {
			Action action = (Action) tag;
			action.onClick(view);
		}
	}

	// 添加自定义View的Action
	public View addView(int layoutid) {
		// The action row is passed as the parent so the new view gets the row's layout params.
		// attachToRoot is false, so the next line adds it explicitly at the end.
		View actionView = mInflater.inflate(layoutid, mActionsView, false);
		mActionsView.addView(actionView);
		return actionView;
	}

	public View addCustomView(View view) {
		mActionsView.addView(view);
		return view;
	}

	// 添加Action
	public void addAction(Action action) {
		// Using the current child count as the index appends the action. For example, with two
		// children the index is 2, so the new action becomes the third.
		addAction(action, mActionsView.getChildCount());
	}

	public void addAction(Action action, int index) {
		// index must be between 0 and the current child count.
		mActionsView.addView(inflateAction(action), index);
	}

	// 移除所有的title action
	public void removeAllActions() {
		mActionsView.removeAllViews();
	}

	public void removeActionAt(int index) {
		mActionsView.removeViewAt(index);
	}

	public void removeAction(Action action) {
		int childCount = mActionsView.getChildCount();
		// The loop walks backwards so that removing a child does not shift the children still to
		// be checked. Every child whose tag equals the action is removed. Custom views without an
		// Action tag are skipped.
		for (int i = childCount - 1; i >= 0; --i) {
			View view = mActionsView.getChildAt(i);
			if (view == null) {
				continue;
			}
			Object tag = view.getTag();
			if (tag instanceof Action) {
				if (tag.equals(action)) {
					mActionsView.removeView(view);
				}
			}
		}
	}

	public int getActionCount() {
		// The count covers every child of the action row, including views added through addView
		// and addCustomView, not just Actions.
		return mActionsView.getChildCount();
	}

	// 生成Action按钮
	private View inflateAction(Action action) {
		View view = mInflater.inflate(R.layout.actionbar_item, mActionsView,
				false);
		ImageButton actionButton = (ImageButton) view
				.findViewById(R.id.actionbar_item);
		actionButton.setImageResource(action.getIconRes());
		// The enabled state is copied once, here, when the button is built.
		actionButton.setEnabled(action.isEnabled());
		view.setTag(action);
		view.setOnClickListener(this);
		return view;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public void setTitleView(TextView titleView) {
		// Only the reference is replaced; the new view is not added to the layout. Later setTitle
		// and setTitleViewPadding calls act on the replacement.
		this.mTitleView = titleView;
	}

	public void setCheckAllItem(View.OnClickListener listener) {
		// 显示全选按钮
		mCommonButton.setVisibility(View.VISIBLE);
		// The whole action row is hidden while the right button is shown. clearCheckAllItem undoes
		// both changes.
		mActionsView.setVisibility(View.GONE);
		mCommonButton.setOnClickListener(listener);
	}

	public void clearCheckAllItem() {
		// 取消全选恢复原样
		mCommonButton.setVisibility(View.GONE);
		mActionsView.setVisibility(View.VISIBLE);

	}

	/**
	 * Set the alpha of actionbar.
	 * 
	 * @param alpha = 0: for the transparence of the view; alpha = 255: for opacified
	 *          style.
	 */
	public void setBackgroundAlpha(int alpha) {
		// Requires a background drawable to be set on the bar. Without one, getBackground returns
		// null and this call fails.
		getBackground().setAlpha(alpha);
	}

	public View getCustomView(int layoutid) {
		// The view is inflated without a parent and is not attached to the bar. The caller has to
		// add it, for example with addCustomView.
		return mInflater.inflate(layoutid, null);
	}
}
