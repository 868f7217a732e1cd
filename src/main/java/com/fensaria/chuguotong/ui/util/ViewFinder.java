package com.fensaria.chuguotong.ui.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up child views and caches them in a SparseArray kept as the parent's tag.
 */
public class ViewFinder {
	public static <T extends View> T findView(View view, int resId) {
		SparseArray<View> map = (SparseArray<View>) view.getTag();
		if (map == null) {
			map = new SparseArray<View>();
			view.setTag(map);
		}
		View child = map.get(resId);
		if (child == null) {
			child = view.findViewById(resId);
			map.put(resId, child);
		}
		return (T) child;
	}
}
