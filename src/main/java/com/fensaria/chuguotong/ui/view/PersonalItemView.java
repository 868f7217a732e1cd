package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 个人中心的条目（系统消息、帮助、SIM卡商城）：左侧图标+文字，由xml的PersonalItemView属性设置。
 */
public class PersonalItemView extends ChangeItemView {

	public PersonalItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
