/*
 * A search bar built by inflating layout_searchbar into this FrameLayout and wiring up its text
 * field and delete button. An internal watcher on the field shows or hides the delete button, then
 * forwards each callback to the one optional external watcher. That watcher is read on every
 * callback, so it can be set or replaced at any time. The delete button clears the text through
 * setText, which runs the same watcher path, and then drops focus from the field.
 */
package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fensaria.chuguotong.R;

public class SearchEditText extends FrameLayout {

	private EditText mEdittext;
	private ImageView mBtnDel;
	/**
	 * Holds at most one external listener; while it is null, callbacks are not forwarded.
	 */
	private TextWatcher mTextWatcher;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.layout_searchbar, this);
		mEdittext = (EditText) findViewById(R.id.etInput);
		mBtnDel = (ImageView) findViewById(R.id.btnDel);
		mEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mTextWatcher != null) {
					mTextWatcher.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (mTextWatcher != null) {
					mTextWatcher.beforeTextChanged(s, start, count, after);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// INVISIBLE rather than GONE keeps the button's layout space whether or not there
				// is text.
				if (editable.length() <= 0) {
					mBtnDel.setVisibility(View.INVISIBLE);
				} else {
					mBtnDel.setVisibility(View.VISIBLE);
				}
				if (mTextWatcher != null) {
					mTextWatcher.afterTextChanged(editable);
				}
			}
		});
		mBtnDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing through setText fires afterTextChanged, which hides this button and
				// notifies the external watcher.
				setText("");
				mEdittext.clearFocus();
			}
		});
	}

	public Editable getText() {
		return mEdittext.getText();
	}

	public void setText(CharSequence text) {
		mEdittext.setText(text);
	}

	public EditText getInputView() {
		return mEdittext;
	}

	public void setHint(String hint) {
		mEdittext.setHint(hint);
	}

	public void setTextChangedListener(TextWatcher textWatcher) {
		mTextWatcher = textWatcher;
	}

}
