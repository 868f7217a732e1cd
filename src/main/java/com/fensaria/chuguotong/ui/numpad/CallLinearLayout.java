/*
 * An image button that places a call when clicked. A click reads the trimmed text of the attached
 * address field and, if it is not empty, hands it to CallDialer. The field must be set through
 * setAddressWidget before the first click. An outside listener can replace the built-in handler,
 * and resetClickListener restores it.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.fensaria.chuguotong.ui.call.CallDialer;

public class CallLinearLayout extends ImageButton implements View.OnClickListener, AddressWidget {

	private EditText mAddress;
	private Context mContext;
	
	public void setAddressWidget(EditText address) {
		this.mAddress = address;		
	}

	/**
	 * 设置外部点击事件
	 */
	public void setExternalClickListener(OnClickListener listener) {	
		// Replaces this view's own handler, so onClick here stops running until resetClickListener
		// is called.
		this.setOnClickListener(listener);
	}
	
	/**
	 * 重置点击处理监听
	 */
	public void resetClickListener(){
		this.setOnClickListener(this);
	}
	
	public CallLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOnClickListener(this);
		
	}

	public void onClick(View v) {	
		String address = mAddress.getText().toString().trim();
		
		if(!TextUtils.isEmpty(address)){
			CallDialer.getInstance(mContext).call(mContext, address);
		}
	}
	
	public void showToast(String content){
		
	}
}
