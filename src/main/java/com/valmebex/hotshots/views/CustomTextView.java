package com.valmebex.hotshots.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view, used in the layouts.
 */
public class CustomTextView extends TextView {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
