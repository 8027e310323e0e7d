package com.valmebex.hotshots.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, used in the layouts.
 */
public class CustomButton extends Button {

	/**
	 * Layout inflation calls this two-argument constructor.
	 */
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
