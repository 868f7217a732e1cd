/*
 * A clickable row that inflates change_item_view into itself, holding a label and a news-count
 * badge. When the row is built from XML, the label text and its left icon come from the
 * PersonalItemView attributes. Callers can then change the label and show, hide or set the badge.
 */
package com.fensaria.chuguotong.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensaria.chuguotong.R;

public class ChangeItemView extends RelativeLayout {
	private TextView tvLabel;
	private TextView tvNews;

	public ChangeItemView(Context context) {
		super(context);
		// Created in code with no attributes, so the label keeps whatever text the layout defines.
		init(null);
	}

	public ChangeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ChangeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		inflate(getContext(), R.layout.change_item_view, this);
		tvNews = (TextView) findViewById(R.id.newMsg);
		tvLabel = (TextView) findViewById(R.id.label);
		setClickable(true);
		if (attrs != null) {
			// Reads the PersonalItemView styleable: the label and the icon.
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.PersonalItemView);
			String label = ta.getString(R.styleable.PersonalItemView_label);
			Drawable icon = ta.getDrawable(R.styleable.PersonalItemView_labelIcon);
			if (icon != null) {
				// The icon is drawn at its intrinsic size on the label's left side.
				tvLabel.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
			// If the label attribute is absent, label is null and the text is cleared.
			tvLabel.setText(label);
			ta.recycle();
		}
	}

	public void setLabel(CharSequence label) {
		tvLabel.setText(label);
	}

	public void setNewsCount(int count) {
		// The badge is always made visible, even when count is 0, which shows "0". Calling
		// setNewsVisibile(false) hides it.
		tvNews.setVisibility(View.VISIBLE);
		tvNews.setText(String.valueOf(count));
	}
	
	public void setNewsVisibile(boolean isVisibile) {
		// Hiding uses GONE rather than INVISIBLE, so the hidden badge takes no space in the row.
		if(isVisibile)tvNews.setVisibility(View.VISIBLE);
		else tvNews.setVisibility(View.GONE);
	}
}
