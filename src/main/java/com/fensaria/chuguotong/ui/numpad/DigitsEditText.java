/*
 * An EditText for the dialled number that keeps the soft keyboard hidden, so input comes from the
 * on-screen keypad. Focus changes and touches still run the normal handling, then hide the input
 * method if it is active for this field. Text-changed accessibility events are rewritten to a
 * single added or removed character, and focus events are dropped.
 */
package com.fensaria.chuguotong.ui.numpad;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DigitsEditText extends EditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Adds the no-suggestions flag to whatever input type the XML gave.
        this.setInputType(this.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect){
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
        }
        return result;
    }
    @Override
	public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
			final int added = event.getAddedCount();
			final int removed = event.getRemovedCount();
			// Uses the length of the text before the change as the position; for example, "123"
			// growing reports an add at index 3, and shrinking reports a removal at index 2.
			final int cursor = event.getBeforeText().length();

			if (added > removed) {
				event.setRemovedCount(0);
				event.setAddedCount(1);
				event.setFromIndex(cursor);
			} else if (removed > added) {
				event.setRemovedCount(1);
				event.setAddedCount(0);
				event.setFromIndex(cursor - 1);
			} else {
				// Equal counts, such as a same-length replacement, send no event at all.
				return;
			}
		} else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_FOCUSED) {
			return;
		}
		super.sendAccessibilityEventUnchecked(event);
	}
}
