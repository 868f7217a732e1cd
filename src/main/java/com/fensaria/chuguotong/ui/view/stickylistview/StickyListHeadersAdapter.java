/*
 * Adds grouping to a ListAdapter: getHeaderId gives each position a section, and getHeaderView
 * builds that section's header, reusing convertView.
 */
package com.fensaria.chuguotong.ui.view.stickylistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 带分组标题的列表适配器：相邻行headerId相同即属于同一组，组的第一行上方显示getHeaderView。
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
