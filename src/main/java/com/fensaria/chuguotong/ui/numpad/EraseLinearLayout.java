package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class EraseLinearLayout extends ImageButton implements View.OnClickListener,View.OnLongClickListener, AddressWidget {
	
	private EditText address;
	
	@Override
	public void setAddressWidget(EditText address) {
		this.address = address;
	}
	
	public EraseLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(address.getText().length() > 0){
			// Deletes the character before the cursor, and a cursor at position 0 deletes nothing.
			// With no cursor (-1) the last character is deleted. The address must be set before
			// the first click.
			int index = address.getSelectionStart();
			if (index == -1)
				index = address.getEditableText().length();
			if (index > 0)
				address.getEditableText().
					delete(index - 1, index);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Clears the whole number and consumes the long press, so no single-character delete
		// follows.
		address.getEditableText().clear();
		return true;
	}
}
