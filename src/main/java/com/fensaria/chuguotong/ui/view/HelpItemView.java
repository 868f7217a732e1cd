package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;

/**
 * 帮助/设置列表的条目：左侧标题，右侧可选的说明文字（推荐码、版本号）。
 */
public class HelpItemView extends RelativeLayout {
	private TextView tvLabel;
	private TextView tvRight;

	public HelpItemView(Context context) {
		super(context);
		init(null);
	}

	public HelpItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		tvLabel = new TextView(getContext());
		tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		addView(tvLabel, lp);

		tvRight = new TextView(getContext());
		tvRight.setTextColor(Color.GRAY);
		tvRight.setVisibility(View.GONE);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		addView(tvRight, lp);

		// Like ChangeItemView the whole row is clickable.
		setClickable(true);
		if (attrs == null) {
			// 代码创建的条目（帮助列表）没有xml内边距
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
					getResources().getDisplayMetrics());
			setPadding(pad, pad, pad, pad);
		} else {
			// PersonalItemView styleable: the label and the left icon.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.PersonalItemView);
			Drawable icon = ta.getDrawable(R.styleable.PersonalItemView_labelIcon);
			if (icon != null) {
				tvLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
			tvLabel.setText(ta.getString(R.styleable.PersonalItemView_label));
			ta.recycle();
		}
	}

	public void setLabel(String label) {
		tvLabel.setText(label);
	}

	/**
	 * 在右侧显示文字（如已填写的推荐码）
	 */
	public void setrightLabel(String label) {
		tvRight.setText(label);
		tvRight.setVisibility(View.VISIBLE);
	}

	/**
	 * 在右侧显示当前版本号
	 */
	public void setrightLabelForUpdate(String label) {
		setrightLabel(label);
	}

	/**
	 * 显示或隐藏右侧文字
	 */
	public void setNewsVisibile(boolean isVisibile) {
		tvRight.setVisibility(isVisibile ? View.VISIBLE : View.GONE);
	}
}
