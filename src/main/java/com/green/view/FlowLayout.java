/*
 * Measures and places children in rows, wrapping to a new row when the next child would pass the
 * inner width; gone children take no space. onMeasure and onLayout apply the same wrap rule, so
 * changing one without the other lets the children's positions drift from the measured size.
 */
package com.green.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.green.carrycirida.R;

/**
 * Lays its children out left to right and wraps them onto a new line when the width is used up.
 */
public class FlowLayout extends ViewGroup {
	private int mHorizontalSpacing;
	private int mVerticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Inner width without padding; under an UNSPECIFIED spec it is no limit, so rows never
		// wrap while measuring.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			// x > 0 puts a child wider than the row alone on its row instead of leaving an empty
			// row before it. With max 100 and spacing 10, children of 60 and 50 wrap, since 70 +
			// 50 > 100.
			if (bounded && x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			x += cw + mHorizontalSpacing;
			// Subtracting the spacing leaves out the gap after the row's last child.
			width = Math.max(width, x - mHorizontalSpacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps against the width actually given, padding excluded.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + cw, getPaddingTop() + y + ch);
			x += cw + mHorizontalSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
