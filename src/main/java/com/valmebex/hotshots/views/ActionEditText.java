package com.valmebex.hotshots.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * An EditText whose keyboard shows a Done action, also when the field allows several lines.
 */
public class ActionEditText extends EditText {

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Set after super so the defaults TextView fills in for multi-line fields are overridden.
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// Multi-line fields get IME_FLAG_NO_ENTER_ACTION, which would hide Done; it and any action
		// from the layout are cleared.
		outAttrs.imeOptions = (outAttrs.imeOptions & ~(EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION))
				| EditorInfo.IME_ACTION_DONE;
		return connection;
	}
}
