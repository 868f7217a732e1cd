/*
 * One key of a phone keypad, inflated from a layout and configured by a type number read from XML.
 * The type picks the labels from two static tables (1–9 digits, 10 star, 11 zero, 12 hash). When
 * the type is set, it also installs one DialKeyListener that handles click, touch and, for zero
 * only, long click. A click inserts the key's character into the shared address field at the
 * cursor, and a long click on zero inserts a plus. When tone playing is on, touch down starts the
 * DtmfPlayer and touch up or click stops it.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;

import java.util.HashMap;

public class Digit extends LinearLayout implements AddressWidget{

	private EditText mAddress;

	private TextView mTvDigit;
	private TextView mTvChar;
	private LinearLayout mDigitLayout;
	private ImageView mIvImage;
	private int mType;
	private boolean mPlayDtmf;

	/**
	 * Maps a key type to the character it types; DialKeyListener takes the first character of the
	 * entry as its key code.
	 */
	private static HashMap<Integer, String> mDigitMap = new HashMap<Integer, String>();
	/**
	 * Maps a key type to the secondary label under the digit, empty for keys with no letters.
	 */
	private static HashMap<Integer, String> mCharMap = new HashMap<Integer, String>();

	public void setAddressWidget(EditText address) {
		this.mAddress = address;
	}

	/**
	 * 设置是否播放拨号音
	 * 
	 * @param playDtmf
	 */
	public void setPlayDtmf(boolean playDtmf) {
		this.mPlayDtmf = playDtmf;
	}

	static {
		mDigitMap.put(1, "1");
		mDigitMap.put(2, "2");
		mDigitMap.put(3, "3");
		mDigitMap.put(4, "4");
		mDigitMap.put(5, "5");
		mDigitMap.put(6, "6");
		mDigitMap.put(7, "7");
		mDigitMap.put(8, "8");
		mDigitMap.put(9, "9");
		mDigitMap.put(10, "*");
		mDigitMap.put(11, "0");
		mDigitMap.put(12, "#");
		
		mCharMap.put(1, "");
		mCharMap.put(2, "ABC");
		mCharMap.put(3, "DEF");
		mCharMap.put(4, "GHI");
		mCharMap.put(5, "JKL");
		mCharMap.put(6, "MNO");
		mCharMap.put(7, "PQRS");
		mCharMap.put(8, "TUV");
		mCharMap.put(9, "WXYZ");
		mCharMap.put(10, "");
		mCharMap.put(11, "+");
		mCharMap.put(12, "");
	}

	public Digit(Context context) {
		super(context);
	}

	public Digit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLongClickable(true);
		// 根据xml中配置的值确定按钮类型
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.NumpadDigit);
		// A missing digit attribute gives -1, which leaves the key unlabelled and without
		// listeners.
		this.mType = a.getInteger(R.styleable.NumpadDigit_digit, -1);
		// 初始化显示视图
		this.initView();
		this.setBackgroundDrawable(a.getDrawable(R.styleable.NumpadDigit_digitBackground));

		// 释放
		a.recycle();
	}

	/**
	 * 初始化按钮view
	 */
	private void initView() {
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.call_t9_numpad_item, this);
		mTvDigit = (TextView) view.findViewById(R.id.numpad_item_digit_textview);
		mTvChar = (TextView) view.findViewById(R.id.numpad_item_char_textview);
		mIvImage = (ImageView) view.findViewById(R.id.numpad_item_digit_image);
		mDigitLayout = (LinearLayout) view.findViewById(R.id.numpad_item_layout);
		if(mType != -1) {
			DialKeyListener listener = new DialKeyListener();
			this.setOnClickListener(listener);
			this.setOnTouchListener(listener);
			// Star and hash hide the letters line, while zero keeps it to show the plus; the image
			// is hidden on every labelled key.
			if(mType == 10){
				mTvDigit.setText(mDigitMap.get(mType));
				mTvChar.setVisibility(View.GONE);
				mIvImage.setVisibility(View.GONE);
			}else if(mType == 11){
				//0
				this.setOnLongClickListener(listener);
				mTvDigit.setText(mDigitMap.get(mType));
				mIvImage.setVisibility(View.GONE);
			}else if(mType == 12){
				mTvDigit.setText(mDigitMap.get(mType));
				mTvChar.setVisibility(View.GONE);
				mIvImage.setVisibility(View.GONE);
			}else{
				mIvImage.setVisibility(View.GONE);
				mTvDigit.setText(mDigitMap.get(mType));
			}
			// Sets the letters text even where that line is hidden; for example, type 10 gets an
			// empty string.
			mTvChar.setText(mCharMap.get(mType));
		}
	}

	private class DialKeyListener implements OnClickListener, OnLongClickListener,	OnTouchListener {
		/**
		 * The single character this key types; for example, type 11 gives '0'.
		 */
		final char mKeyCode;
		/**
		 * True between a touch down that started the tone and the up or click that stopped it, so
		 * repeated down events don't restart it.
		 */
		boolean mIsDtmfStarted;

		DialKeyListener() {
			mKeyCode = mDigitMap.get(mType).subSequence(0, 1).charAt(0);
		}

		/**
		 * Always reports ready, so the early returns below are never taken.
		 */
		private boolean stServiceReady(){
			return true;
		}

		public void onClick(View v) {
			if (mPlayDtmf) {
				if(!stServiceReady()){
					return;
				}
				// Stops the tone and clears the flag so the next touch down starts it again.
				DtmfPlayer.getInstance().stop();
				mIsDtmfStarted = false;
			}

			if (mAddress != null) {
				int index = mAddress.getSelectionStart();
				// No selection gives -1, so the character is appended; for example, text "12" with
				// no cursor inserts at index 2.
				if (index == -1)
					index = mAddress.length();

				if (index >= 0) {
					mAddress.getEditableText().insert(index,String.valueOf(mKeyCode));
				}
			}
		}

		/**
		 * Only drives the tone; inserting text is left to onClick and onLongClick.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (mPlayDtmf) {
				if(!stServiceReady()){
					return true;
				}
				DtmfPlayer player = DtmfPlayer.getInstance();
				if (event.getAction() == MotionEvent.ACTION_DOWN && !mIsDtmfStarted) {
					player.start();
					mIsDtmfStarted = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					player.stop();
					mIsDtmfStarted = false;
				}
			}
			
			// Returns false so the view still handles the touch and raises its click and
			// long-click events.
			return false;
		}

		public boolean onLongClick(View v) {

			if (mPlayDtmf) {
				if(!stServiceReady()){
					return true;
				}
				DtmfPlayer.getInstance().stop();
			}

			if (mAddress != null) {
				int index = mAddress.getSelectionStart();
				if (index == -1)
					index = mAddress.getEditableText().length();

				if (index >= 0) {
					mAddress.getEditableText().insert(index,String.valueOf('+'));
				}
			}

			// Consuming the long click keeps the normal click from also inserting '0'.
			return true;
		}

	}

}
