/*
 * Lets a keypad part receive the EditText that holds the number being typed.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.widget.EditText;

public interface AddressWidget {
	public void setAddressWidget(EditText address);
}
