package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 单选组：与RadioGroup相同，但RadioButton可以放在任意层级的子布局里（例如多行排列）。
 * 按钮在其所在的子布局加入本组时被登记，之后再加入子布局的按钮不会被登记。
 */
public class CustomRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CustomRadioGroup group, int checkedId);
	}

	private int mCheckedId = View.NO_ID;
	/** 由本组改变按钮状态时为true，避免按钮回调再次进入 */
	private boolean mProtectFromCheckedChange;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!mProtectFromCheckedChange && isChecked) {
				setCheckedId(button.getId());
			}
		}
	};

	public CustomRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mOnCheckedChangeListener = listener;
	}

	/**
	 * 选中指定id的按钮并取消其他按钮。id还不在组内时只记录下来。
	 */
	public void check(int id) {
		if (id == mCheckedId) {
			return;
		}
		setCheckedStateForView(id, true);
		setCheckedId(id);
	}

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every addView overload ends here, so nested radios are found for xml and code alike.
		super.addView(child, index, params);
		registerRadios(child);
	}

	private void registerRadios(View view) {
		if (view instanceof RadioButton) {
			RadioButton radio = (RadioButton) view;
			radio.setOnCheckedChangeListener(mChildListener);
			if (radio.isChecked()) {
				setCheckedId(radio.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				registerRadios(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		if (id == mCheckedId) {
			return;
		}
		int oldId = mCheckedId;
		mCheckedId = id;
		if (oldId != View.NO_ID) {
			setCheckedStateForView(oldId, false);
		}
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	private void setCheckedStateForView(int id, boolean checked) {
		View view = findViewById(id);
		if (view instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) view).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}
}
