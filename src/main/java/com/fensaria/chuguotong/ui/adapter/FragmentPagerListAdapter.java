/*
 * Exposes a fixed list of fragments to a view pager, with each page position mapping straight to a
 * list index.
 */
package com.fensaria.chuguotong.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fensaria.chuguotong.ui.fragment.BaseFragment;

import java.util.List;

public class FragmentPagerListAdapter extends FragmentPagerAdapter {

	private List<BaseFragment> fragments;
	
	public FragmentPagerListAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);

		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int pos) {

		// FragmentPagerAdapter calls this only when the FragmentManager does not already hold the
		// fragment for the position, so the listed instance is used the first time.
		return fragments.get(pos);
	}

	@Override
	public int getCount() {

		return fragments == null ? 0 : fragments.size();
	}

}
