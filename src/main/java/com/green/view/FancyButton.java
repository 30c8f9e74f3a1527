/*
 * Builds a centered TextView whose background is a GradientDrawable filled and rounded from XML
 * attributes. Without them the text is white, the fill is orange and the corners are square.
 */
package com.green.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.green.carrycirida.R;

/**
 * A rounded, filled label used for the user's tags: fb_text, fb_textColor, fb_defaultColor and
 * fb_radius.
 */
public class FancyButton extends TextView {

	public FancyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyButtonsAttrs);
		String text = a.getString(R.styleable.FancyButtonsAttrs_fb_text);
		if (text != null) {
			setText(text);
		}
		setTextColor(a.getColor(R.styleable.FancyButtonsAttrs_fb_textColor, 0xffffffff));
		GradientDrawable background = new GradientDrawable();
		background.setColor(a.getColor(R.styleable.FancyButtonsAttrs_fb_defaultColor, 0xffff8800));
		background.setCornerRadius(a.getDimension(R.styleable.FancyButtonsAttrs_fb_radius, 0));
		// Recycled only after the last attribute is read, since a recycled TypedArray cannot be
		// read again.
		a.recycle();
		setBackgroundDrawable(background);
		setGravity(Gravity.CENTER);
	}
}
