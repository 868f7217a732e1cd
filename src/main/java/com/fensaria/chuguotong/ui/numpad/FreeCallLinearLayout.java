/*
 * A clickable layout that clears the attached address field 300 ms after a click, but only when
 * the field holds non-blank text; blank input does nothing. setExternalClickListener swaps out
 * this handler and resetClickListener puts it back. The field must be set before the first click.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class FreeCallLinearLayout  extends LinearLayout implements View.OnClickListener, AddressWidget {

	private EditText mAddress;
	private Context mContext;
	
	public void setAddressWidget(EditText address) {
		this.mAddress = address;		
	}

	/**
	 * 设置外部点击事件
	 */
	public void setExternalClickListener(OnClickListener listener) {	
		this.setOnClickListener(listener);
	}
	
	/**
	 * 重置点击处理监听
	 */
	public void resetClickListener(){
		this.setOnClickListener(this);
	}
	
	public FreeCallLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOnClickListener(this);
		
	}

	public void onClick(View v) {	
		String address = mAddress.getText().toString().trim();

		if(!TextUtils.isEmpty(address)){
			// 延迟清空输入的号码
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAddress.setText("");
				}
			}, 300);
		}
	}
	
	public void showToast(String content){
		
	}
}
