/*
 * The full keypad view. It inflates the keypad layout, finds its two bottom bars and the dial
 * button, and passes one address field to every AddressWidget inside it. Its text watcher shows
 * the plain bottom bar when the field is empty and the T9 bar otherwise. The tone setting comes
 * from the constructor flag or the playDtmf XML attribute and is pushed to each Digit in
 * onFinishInflate.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fensaria.chuguotong.R;

import java.util.ArrayList;
import java.util.Collection;

public class Numpad extends LinearLayout implements AddressWidget {
	/**
	 * Switches the two bars after each change; for example, deleting the last digit leaves empty
	 * text and shows bottomBar again.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (TextUtils.isEmpty(s.toString())) {
				bottomBar.setVisibility(View.VISIBLE);
				t9BottomBar.setVisibility(View.GONE);
			} else {
				bottomBar.setVisibility(View.GONE);
				t9BottomBar.setVisibility(View.VISIBLE);
			}

		}
	};

	private boolean mPlayDtmf;
	private View t9BottomBar;
	private View bottomBar;

	/**
	 * Changes only the stored flag; Digits keep their old value until onFinishInflate runs again.
	 */
	public void setPlayDtmf(boolean playDtmf) {
		this.mPlayDtmf = playDtmf;
	}

	public Numpad(Context context, boolean playDtmf) {
		super(context);
		this.mPlayDtmf = playDtmf;
		LayoutInflater.from(context).inflate(R.layout.call_t9_numpad, this);
		this.setLongClickable(true);
		// Pushes the tone flag to the Digits that were just inflated.
		this.onFinishInflate();
		this.initView();
	}

	public Numpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 根据xml中配置的值确定是否播放拨号音
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.Numpad);
		// Only the value 1 turns tones on; an absent or any other value leaves them off.
		this.mPlayDtmf = (1 == a.getInt(R.styleable.Numpad_playDtmf, 0));
		a.recycle();
		LayoutInflater.from(context).inflate(R.layout.call_t9_numpad, this);
		this.setLongClickable(true);
		this.initView();
	}
	
	private void initView() {
		t9BottomBar = findViewById(R.id.t9BottomBar);		
		bottomBar = findViewById(R.id.bottomLayout);
		
		ImageButton imageButton = (ImageButton) this.findViewById(R.id.tabDial);
		
		imageButton.setImageResource(R.drawable.common_pop_telephone);

	}

	@Override
	protected final void onFinishInflate() {
		// Searches the whole view tree, so nested keys also get the flag.
		for (Digit digit : retrieveChildren(this, Digit.class)) {
			digit.setPlayDtmf(this.mPlayDtmf);
		}
		super.onFinishInflate();
	}

	@Override
	public void setAddressWidget(EditText address) {

		// Every AddressWidget below this view gets the field.
		for (AddressWidget widget : retrieveChildren(this,AddressWidget.class)) {
			widget.setAddressWidget(address);
		}

		// A null field is still handed to the widgets but gets no watcher.
		if (address != null)
			address.addTextChangedListener(watcher);

	}

	/**
	 * Collects depth first; a matching view group is added itself and its children are not
	 * searched, so a nested Numpad would be returned but not its keys.
	 */
	private final <T> Collection<T> retrieveChildren(ViewGroup parent,Class<T> c) {
		Collection<T> items = new ArrayList<T>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			if (c.isInstance(view)) {
				items.add(c.cast(view));
			} else if (view instanceof ViewGroup) {
				items.addAll(retrieveChildren((ViewGroup) view, c));
			}
		}
		return items;
	}
	
	public void setHideT9Fragment(Fragment fragment,Context context){
		// Passes the fragment and context on to the hide-keypad layout found by this id.
		HideT9LinearLayout layout = (HideT9LinearLayout) findViewById(R.id.t9_call_layout_hide);
		layout.setContext(context);
		layout.setFragment(fragment);
	}

}
