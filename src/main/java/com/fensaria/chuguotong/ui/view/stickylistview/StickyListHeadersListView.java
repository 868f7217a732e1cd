/*
 * Wraps an inner ListView in a FrameLayout and shows section headers in two places. HeaderAdapter
 * wraps each row in a Row whose inline header is shown only where a section starts. A separate
 * floating header sits over the list. The list's scroll callback drives updateStickyHeader, which
 * picks the header for the first visible position, pushes it up as the next section arrives and
 * sets the list's top padding. Adapter and data changes set mStickyPosition to -1 so the next
 * update rebuilds the floating header. Clicks on either kind of header reach
 * OnHeaderClickListener, with a flag telling which kind it was.
 */
package com.fensaria.chuguotong.ui.view.stickylistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组标题列表：每组第一行上方显示该组标题，滚动时当前组的标题固定在顶部，
 * 下一组标题到达时把它向上推出。内部是一个ListView，位置与适配器的位置一一对应。
 */
public class StickyListHeadersListView extends FrameLayout {

	/**
	 * currentlySticky is true for clicks on the floating header and false for inline headers
	 * inside rows.
	 */
	public interface OnHeaderClickListener {
		void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
				boolean currentlySticky);
	}

	public interface OnStickyHeaderOffsetChangedListener {
		void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset);
	}

	public interface OnStickyHeaderChangedListener {
		void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId);
	}

	private final ListView mList;
	private StickyListHeadersAdapter mAdapter;
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnHeaderClickListener mOnHeaderClickListener;
	private boolean mAreHeadersSticky = true;
	private boolean mDrawingListUnderStickyHeader = true;
	/** 固定在顶部的标题 */
	private View mStickyHeader;
	/**
	 * Header id of the section the floating header was last built for; a different id forces a
	 * rebuild.
	 */
	private long mStickyHeaderId;
	/**
	 * First visible position the floating header belongs to. -1 forces a rebuild on the next
	 * update, as after setAdapter or a data change.
	 */
	private int mStickyPosition = -1;

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The xml attributes (id included) stay on this container, not on the inner list.
		mList = new ListView(context);
		// Each scroll updates the floating header before the caller's own listener sees the event.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateStickyHeader(firstVisibleItem);
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
		addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		mAdapter = adapter;
		// The old floating header came from the previous adapter, so it is removed rather than
		// reused.
		if (mStickyHeader != null) {
			removeView(mStickyHeader);
			mStickyHeader = null;
		}
		mStickyPosition = -1;
		mList.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mList.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		mOnHeaderClickListener = listener;
	}

	public void setDividerHeight(int height) {
		mList.setDividerHeight(height);
	}

	public void setSelection(int position) {
		mList.setSelection(position);
	}

	public void setAreHeadersSticky(boolean areHeadersSticky) {
		mAreHeadersSticky = areHeadersSticky;
		// Applies the new setting at once for the current first position instead of waiting for a
		// scroll.
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	/**
	 * @param drawingListUnderStickyHeader false 时列表从固定标题下方开始
	 */
	public void setDrawingListUnderStickyHeader(boolean drawingListUnderStickyHeader) {
		mDrawingListUnderStickyHeader = drawingListUnderStickyHeader;
		updateStickyHeader(mList.getFirstVisiblePosition());
	}

	private void updateStickyHeader(int firstVisibleItem) {
		// Hides the floating header and clears the padding when there is no adapter, stickiness is
		// off, or the first position is past the data, which is the case for an empty adapter (0
		// >= 0).
		if (mAdapter == null || !mAreHeadersSticky || firstVisibleItem >= mAdapter.getCount()) {
			if (mStickyHeader != null) {
				mStickyHeader.setVisibility(View.GONE);
			}
			setListTopPadding(0);
			return;
		}
		long headerId = mAdapter.getHeaderId(firstVisibleItem);
		// Rebuilds only when there is no header yet, after a reset, or when the first visible row
		// belongs to a new section. Within one section the same view stays.
		if (mStickyHeader == null || mStickyPosition < 0 || headerId != mStickyHeaderId) {
			// The current header goes in as convertView so the adapter can refill it. The view is
			// swapped and a click listener attached only when a different view comes back.
			View header = mAdapter.getHeaderView(firstVisibleItem, mStickyHeader, this);
			if (header != mStickyHeader) {
				if (mStickyHeader != null) {
					removeView(mStickyHeader);
				}
				mStickyHeader = header;
				addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the fields when clicked, so the listener gets the section current
						// at that moment.
						performHeaderClick(v, mStickyPosition, mStickyHeaderId, true);
					}
				});
			}
			mStickyHeaderId = headerId;
		}
		mStickyPosition = firstVisibleItem;
		mStickyHeader.setVisibility(View.VISIBLE);

		// The next section's first row pushes the sticky header up as it reaches it.
		int height = mStickyHeader.getMeasuredHeight();
		int offset = 0;
		// Child 1 is the second visible row. If it starts a new section, the offset is its top
		// minus the list's top padding minus the header height, capped at 0. Example: height 40,
		// padding 0 and a top of 25 give -15, so the header moves up 15; a top of 60 gives 20,
		// which becomes 0.
		View next = mList.getChildAt(1);
		if (next != null && firstVisibleItem + 1 < mAdapter.getCount()
				&& mAdapter.getHeaderId(firstVisibleItem + 1) != headerId) {
			offset = Math.min(0, next.getTop() - mList.getPaddingTop() - height);
		}
		mStickyHeader.setTranslationY(offset);
		// With drawing under the header off, the list is padded by the header's height so the
		// first row starts below it.
		setListTopPadding(mDrawingListUnderStickyHeader ? 0 : height);
	}

	private void setListTopPadding(int top) {
		// Skips setPadding when the value already matches, because this runs on every scroll
		// callback.
		if (mList.getPaddingTop() != top) {
			mList.setPadding(mList.getPaddingLeft(), top, mList.getPaddingRight(), mList.getPaddingBottom());
		}
	}

	private void performHeaderClick(View header, int position, long headerId, boolean sticky) {
		if (mOnHeaderClickListener != null) {
			mOnHeaderClickListener.onHeaderClick(this, header, position, headerId, sticky);
		}
	}

	/**
	 * 一行：组标题（只在组的第一行显示）加原来的行视图。
	 */
	private class Row extends LinearLayout {
		private View mHeader;
		private View mItem;
		/**
		 * Adapter position the row shows now. It is set on each getView so an inline header click
		 * reports the latest position of a recycled row.
		 */
		private int mPosition;

		Row(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		void setItem(View item) {
			// Swaps the child only when the delegate returned a different view. A recycled view
			// that comes back unchanged stays in place.
			if (item != mItem) {
				if (mItem != null) {
					removeView(mItem);
				}
				addView(item);
				mItem = item;
			}
		}

		void setHeader(View header) {
			if (header != mHeader) {
				if (mHeader != null) {
					removeView(mHeader);
				}
				// Index 0 keeps the header above the item view.
				addView(header, 0);
				mHeader = header;
				header.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performHeaderClick(v, mPosition, mAdapter.getHeaderId(mPosition), false);
					}
				});
			}
			// Made visible each time, because getView hides it on rows that do not start a
			// section.
			header.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 把原适配器的每一行包进Row，其余方法都交给原适配器。
	 */
	private class HeaderAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter mDelegate;

		HeaderAdapter(StickyListHeadersAdapter adapter) {
			this.mDelegate = adapter;
			// Each delegate change resets mStickyPosition and is passed on through this adapter's
			// own notifications to the inner ListView.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// The sticky header is rebuilt for the new data on the next scroll callback.
					mStickyPosition = -1;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					mStickyPosition = -1;
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled Row and hands its old item and header back to the delegate as
			// convertView.
			Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
			row.mPosition = position;
			row.setItem(mDelegate.getView(position, row.mItem, parent));
			// A row starts a section when it is position 0 or its header id differs from the
			// previous position's. Example: ids 1, 1, 2 show headers at positions 0 and 2 and hide
			// the one at 1.
			if (position == 0 || mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1)) {
				row.setHeader(mDelegate.getHeaderView(position, row.mHeader, row));
			} else if (row.mHeader != null) {
				row.mHeader.setVisibility(View.GONE);
			}
			return row;
		}
	}
}
