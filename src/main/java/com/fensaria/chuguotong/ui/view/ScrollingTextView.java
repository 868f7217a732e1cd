/*
 * A TextView that always reports itself as focused and passes only focus gains to its superclass,
 * so TextView behaviour that depends on focus keeps running after the view or its window loses
 * focus.
 */
package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView{

	public ScrollingTextView(Context context) {
		super(context);
	}
	
	public ScrollingTextView(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	
	public ScrollingTextView(Context context,AttributeSet attrs,int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	
	//始终视为已获得焦点
	@Override
	public boolean isFocused(){
		return true;
	}
	
	//只在获得焦点时交给父类处理，失去焦点时忽略
	@Override
	protected void onFocusChanged(boolean focused,int direction,Rect previouslyFocusedRect){
		if(focused){
			super.onFocusChanged(focused,direction,previouslyFocusedRect);
		}
	}
	
	/**
	 * Losing window focus is dropped in the same way as losing view focus, so the superclass only
	 * ever sees the window gain focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean focused){
		if(focused){
			super.onWindowFocusChanged(focused);
		}
	}
	
}
