/*
 * Shows a three-page swipeable introduction with a row of dot indicators, then sends the user on
 * to the next screen. initView inflates one guide_view per background drawable, hands the pages to
 * GuidePagerAdapter and uses the existing ImageView children of bottomLayout as the dots. Page
 * changes move the focused dot and hide the dot row on the last page. Both the goto_login image
 * and the button revealed on the last page call start, which picks the next screen from the stored
 * login flag and the stepType extra and then finishes this page.
 */
package com.fensaria.chuguotong.ui.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fensaria.chuguotong.R;
import com.fensaria.chuguotong.core.util.BackgroundExecutor;
import com.fensaria.chuguotong.logic.util.PreferenceStore;
import com.fensaria.chuguotong.ui.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private MyViewPager mMyViewPager;
	/**
	 * Number of guide pages. backgroundIds must hold at least this many drawables, and bottomLayout at
	 * least this many ImageView children, or initView fails with an index or cast error.
	 */
	private int count = 3;
	private ImageView[] imgs;
	private LinearLayout pointLLayout;
	private int currentItem;// 当前移动的位置
	private ImageView gotoLogin;
	private int curIndex = 0;
	private String type;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void initData() {
		// Writes the current time under "installtime" off the main thread each time this page
		// opens, overwriting any earlier value.
		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				long currentTime = System.currentTimeMillis();
				PreferenceStore.getInstance(GuideActivity.this).putLong(
						"installtime", currentTime);

			}
		});
	}

	@Override
	protected void initView() {
		mMyViewPager = (MyViewPager) findViewById(R.id.scrollLayout);
		mMyViewPager.setViewPagerEnable(true);
		pointLLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		gotoLogin = (ImageView) findViewById(R.id.goto_login);
		gotoLogin.setOnClickListener(this);
		List<View> pages = new ArrayList<View>();

		int backgroundIds[] = { R.drawable.guite1, R.drawable.guite2,
				R.drawable.guite3 };

		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.guide_view, null);
			view.setBackgroundResource(backgroundIds[i]);
			pages.add(view);

		}
		// 添加数据到adapter中
		GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
		mMyViewPager.setAdapter(adapter);

		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setTag(i);
		}
		currentItem = 0;
		// Only the first dot gets the focused drawable here; the others keep whatever background
		// the layout gives them until setcurrentPoint changes them.
		imgs[currentItem].setBackgroundResource(R.drawable.control_focus);
		mMyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setcurrentPoint(position);
				curIndex = position;
				// While count is 3, position 2 is the last page; the dot row is hidden there and
				// shown again when the user swipes back.
				if (curIndex == 2) {
					pointLLayout.setVisibility(View.GONE);
				} else {
					pointLLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		type = getIntent().getStringExtra("stepType");
	}

	/**
	 * 画点
	 */
	private void setcurrentPoint(int position) {
		// Out-of-range positions and reselecting the current dot are ignored, so only a real
		// change swaps the drawables. For example, moving from 0 to 1 unfocuses dot 0, focuses dot
		// 1 and stores 1.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setBackgroundResource(R.drawable.control_unfocus);
		imgs[position].setBackgroundResource(R.drawable.control_focus);
		currentItem = position;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.goto_login) {
			start();
		}
	}

	private void start() {
		if (PreferenceStore.getInstance(GuideActivity.this).getBoolean(
				"login_success", false)) {
			// A logged-in user goes to MainActivity unless stepType is "aboutui"; in that case
			// nothing is started and this page only finishes.
			if (TextUtils.isEmpty(type) || !"aboutui".equals(type)) {

				startActivity(new Intent(GuideActivity.this, MainActivity.class));
			}
		} else {
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
		}
		overridePendingTransition(android.R.anim.fade_in, R.anim.alpha_out);
		GuideActivity.this.finish();
	}

	@Override
	protected void unRegisterObserver() {

	}

	private class GuidePagerAdapter extends PagerAdapter {

		private List<View> pages;

		public GuidePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages == null ? 0 : pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));

			// Every inflated page comes from guide_view and so holds the experience button, but
			// only the last page makes it visible and wires it to start.
			if (position == pages.size() - 1) {
				Button guide_experience = (Button) pages.get(position)
						.findViewById(R.id.guide_experience);
				guide_experience.setVisibility(View.VISIBLE);
				guide_experience.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						start();
					}
				});
			}
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

	}
}
