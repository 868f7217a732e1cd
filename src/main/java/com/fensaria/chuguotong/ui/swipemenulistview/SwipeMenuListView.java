/*
 * Adds swipe-to-reveal menus to a ListView. It wraps the given adapter so each row view sits
 * inside a MenuRow that has a right-hand button strip built by the SwipeMenuCreator.
 * dispatchTouchEvent tracks one gesture at a time: a horizontal drag past the touch slop on a row
 * with a menu takes over the touch, cancels the list's own handling and slides the row, and on
 * release the row snaps open or shut. At most one row is open, recorded in mOpenRow, and the next
 * touch outside its strip closes it. Button clicks go to OnMenuItemClickListener with the row's
 * adapter position and the button index.
 */
package com.fensaria.chuguotong.ui.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 支持左滑菜单的ListView：向左滑动一行露出该行的菜单，点击菜单项回调OnMenuItemClickListener。
 * 每一行都被包在一个MenuRow里，MenuRow同时持有原来的行视图和右侧的菜单条。
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @return true 保持菜单打开，false 点击后收起菜单
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * System touch slop in pixels; movement below it is not treated as a swipe or a scroll.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * The row's offset when the swipe began, so dragging an already open row continues from its
	 * open position.
	 */
	private float mStartOffset;
	private boolean mSwiping;
	/** 本次手势只用来收起已打开的菜单 */
	private boolean mIgnoreGesture;
	/**
	 * The row under the current gesture; null when the touch missed a MenuRow or the list started
	 * scrolling vertically.
	 */
	private MenuRow mTouchRow;
	/**
	 * The only row whose menu is left open; any other touch closes it first.
	 */
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		this.mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each row view the list receives is a MenuRow that holds the inner adapter's view.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mIgnoreGesture = false;
			mTouchRow = rowAt((int) ev.getX(), (int) ev.getY());
			// A touch anywhere but on the open menu strip closes that menu and does nothing else.
			if (mOpenRow != null && !(mTouchRow == mOpenRow
					&& ev.getX() >= mOpenRow.getWidth() - mOpenRow.mOffset)) {
				// Returning true before super means the list never sees this down event, so no
				// press state or row click starts.
				mOpenRow.setOffset(0);
				mOpenRow = null;
				mIgnoreGesture = true;
				return true;
			}
		} else if (mIgnoreGesture) {
			// The moves, up and cancel of a gesture that closed a menu all stop here, so the list
			// sees none of that gesture.
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			// The swipe starts only on a row that has menu items, once horizontal travel passes
			// the slop and exceeds vertical travel; for example, with slop 16, dx -30 and dy 10
			// start a swipe.
			if (!mSwiping && mTouchRow != null && mTouchRow.mMenuWidth > 0
					&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				// 开始横向滑动：取消列表自身对这次触摸的处理（按下状态、滚动）
				mSwiping = true;
				mStartOffset = mTouchRow.mOffset;
				// Moving the anchor to the current x lets the offset continue from mStartOffset
				// without jumping by the slop distance.
				mDownX = ev.getX();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// This keeps enclosing views such as a pager from taking over the horizontal drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (!mSwiping && Math.abs(dy) > mTouchSlop) {
				// 列表已开始上下滚动，这次手势不再打开菜单
				mTouchRow = null;
			}
			if (mSwiping) {
				// Moving left increases the offset: starting at 0 with the finger 40px left of the
				// anchor gives 40, which setOffset then clamps to the menu width.
				mTouchRow.setOffset(mStartOffset - (ev.getX() - mDownX));
				return true;
			}
		} else if (mSwiping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			// 滑过菜单宽度的一半就完全打开，否则收起
			mSwiping = false;
			// With a menu width of 240, release at offset 130 opens the menu to 240 and release at
			// offset 100 closes it to 0.
			boolean open = mTouchRow.mOffset > mTouchRow.mMenuWidth / 2f;
			mTouchRow.setOffset(open ? mTouchRow.mMenuWidth : 0);
			mOpenRow = open ? mTouchRow : null;
			return true;
		}
		// Touches on the open strip, taps and vertical scrolls all reach the normal ListView
		// handling, so strip buttons still get their clicks.
		return super.dispatchTouchEvent(ev);
	}

	private MenuRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		// pointToPosition gives an adapter position, so subtracting the first visible position
		// gives the child index; list headers or footers are not MenuRows and give null.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/**
	 * 一行：原行视图铺满整行，菜单条靠右放在行外，滑动时两者一起左移。
	 */
	private class MenuRow extends FrameLayout {
		private View mContent;
		private SwipeMenu mMenu;
		private LinearLayout mMenuView;
		private int mMenuWidth;
		private int mPosition;
		private float mOffset;

		MenuRow(Context context) {
			super(context);
		}

		void bind(View content, int position) {
			// When the inner adapter reuses the convertView it was given, the same content is
			// already attached and is left in place.
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				ViewGroup.LayoutParams lp = content.getLayoutParams();
				addView(content, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
				mContent = content;
			}
			mPosition = position;
			// The creator may be set after the adapter, so the menu is built on first use.
			if (mMenu == null && mMenuCreator != null) {
				buildMenu();
			}
			// A rebound row may now show a different item, so its menu is closed and it is no
			// longer recorded as open.
			if (mOpenRow == this) {
				mOpenRow = null;
			}
			setOffset(0);
		}

		private void buildMenu() {
			mMenu = new SwipeMenu();
			mMenuCreator.create(mMenu);
			mMenuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = mMenu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.CENTER);
				view.setBackground(item.getBackground());
				view.setImageDrawable(item.getIcon());
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuItemClick(index);
					}
				});
				mMenuView.addView(view, new LinearLayout.LayoutParams(item.getWidth(),
						LayoutParams.MATCH_PARENT));
				// The strip width is the sum of the item widths; for example, two 120px items give
				// 240.
				mMenuWidth += item.getWidth();
			}
			// The strip is placed at the right edge and then pushed outside the row by setOffset's
			// translation until a swipe reveals it.
			addView(mMenuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		}

		private void onMenuItemClick(int index) {
			// With no listener, or a listener that returns false, the menu closes after the click;
			// mPosition gives the item this recycled row shows now.
			if (mOnMenuItemClickListener == null
					|| !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
				setOffset(0);
				if (mOpenRow == this) {
					mOpenRow = null;
				}
			}
		}

		/**
		 * @param offset 菜单露出的宽度，0 为关闭，mMenuWidth 为完全打开
		 */
		void setOffset(float offset) {
			// Clamped to the range from 0 to mMenuWidth; with width 240 and offset 100, the
			// content shifts 100px left and the strip sits 140px beyond the right edge, so 100px
			// of it shows.
			mOffset = Math.max(0, Math.min(offset, mMenuWidth));
			// mContent is set by bind, so setOffset must run only after the row has been bound.
			mContent.setTranslationX(-mOffset);
			if (mMenuView != null) {
				mMenuView.setTranslationX(mMenuWidth - mOffset);
			}
		}
	}

	/**
	 * 把原适配器的每一行包进MenuRow，其余方法都交给原适配器。
	 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			this.mAdapter = adapter;
			// Forwarding change events from the inner adapter is what makes the list refresh when
			// the wrapped adapter's data changes.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passing the row's previous content as convertView lets the inner adapter recycle it;
			// a new MenuRow passes null, so the inner adapter creates its view.
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView
					: new MenuRow(getContext());
			row.bind(mAdapter.getView(position, row.mContent, parent), position);
			return row;
		}
	}
}
