/*
 * Replaces measuring only when a drawable of positive size is set; otherwise ImageView measures as
 * usual.
 */
package com.ixriro.qianming.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView sized to the width it is given, with the height that keeps its picture's ratio.
 */
public class ResizableImageView extends ImageView {

	public ResizableImageView(Context context) {
		super(context);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// Takes the offered width whatever the spec mode.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// e.g. width 720 with a 600×300 picture gives 720·300/600 = 360; ceil rounds any
			// fraction up.
			int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
