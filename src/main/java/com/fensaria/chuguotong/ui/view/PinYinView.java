package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条：字母自上而下均分高度，当前字母高亮；手指按下或滑过时回调所在字母。
 */
public class PinYinView extends View {

	public interface OnLetterSelectedListener {
		/**
		 * @return true 表示列表已跳到该字母，此时索引条高亮它
		 */
		boolean onLetterSelected(String letter);
	}

	private static final int COLOR_NORMAL = Color.GRAY;
	private static final int COLOR_SELECTED = Color.rgb(0xF9, 0x3F, 0x25);

	private String[] mLetters = new String[0];
	private int mSelection = -1;
	/** 手指当前所在的字母，不在触摸时为-1 */
	private int mTouchIndex = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMaxTextSize;
	private OnLetterSelectedListener mListener;

	public PinYinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetters(String[] letters) {
		mLetters = letters == null ? new String[0] : letters;
		mSelection = -1;
		invalidate();
	}

	public void setSelection(int index) {
		mSelection = index;
		invalidate();
	}

	/**
	 * 高亮指定字母；不在索引中的字母取消高亮
	 */
	public void setSelection(String letter) {
		int index = -1;
		for (int i = 0; i < mLetters.length; i++) {
			if (mLetters[i].equals(letter)) {
				index = i;
				break;
			}
		}
		setSelection(index);
	}

	public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLetters.length == 0) {
			return;
		}
		float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.length;
		mPaint.setTextSize(Math.min(mMaxTextSize, cellHeight * 0.8f));
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		for (int i = 0; i < mLetters.length; i++) {
			boolean selected = i == mSelection;
			mPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			mPaint.setFakeBoldText(selected);
			// Centres the text vertically in its cell.
			float y = getPaddingTop() + cellHeight * i + cellHeight / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mLetters[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters.length == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int height = getHeight() - getPaddingTop() - getPaddingBottom();
			int index = (int) ((event.getY() - getPaddingTop()) * mLetters.length / Math.max(1, height));
			index = Math.max(0, Math.min(index, mLetters.length - 1));
			// Each letter is reported once while the finger stays on it.
			if (index != mTouchIndex) {
				mTouchIndex = index;
				if (mListener != null && mListener.onLetterSelected(mLetters[index])) {
					setSelection(index);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchIndex = -1;
			return true;
		}
		return true;
	}
}
