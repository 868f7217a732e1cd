package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 标签页用的单选组，按钮可以嵌在子布局中；回调为onCheckedChanged(FlowRadioGroup, int)。
 */
public class FlowRadioGroup extends CustomRadioGroup {

	public interface OnRadioCheckedListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCheckedChangeListener(final OnRadioCheckedListener listener) {
		setOnCheckedChangeListener(listener == null ? null : new CustomRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
				listener.onCheckedChanged(FlowRadioGroup.this, checkedId);
			}
		});
	}
}
