/*
 * Shows or hides the activity's hotshots view when a DisplayHotshotListener reports a long-press
 * change. The observer registers itself in its constructor, and setActivity must be called before
 * the first event arrives. Only the first event after construction changes visibility; blnFirst is
 * then false and later events are ignored.
 */
package com.valmebex.hotshots.views;

import android.view.View;

import com.valmebex.hotshots.HotShotsActivity;
import com.valmebex.hotshots.util.Utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public class StateObserver implements PropertyChangeListener {
	private final String TAG = getClass().getSimpleName();
	private boolean blnFirst = true;
	/**
	 * Held weakly so this observer does not keep the activity alive; once the activity is
	 * collected, get returns null.
	 */
	private WeakReference<HotShotsActivity> mActivity;

	public StateObserver(DisplayHotshotListener hotshotListener) {
		hotshotListener.addChangeListener(this);
	}
	
	public void setActivity(HotShotsActivity activity) {
		mActivity = new WeakReference<HotShotsActivity>(activity);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// mActivity is null until setActivity runs, so an event before that call throws here.
		HotShotsActivity hs = mActivity.get();
		if (blnFirst) {
			// A non-null true shows the image; false or a null new value takes the else branch and
			// hides it.
			if ((event.getNewValue() != null) && ((Boolean) event.getNewValue())) {
				Utility.logMessage(TAG, "Key DOWN, display image");
				blnFirst = false;
				hs.hotshots.setVisibility(View.VISIBLE);
			} else if (blnFirst) {
				blnFirst = false;
				Utility.logMessage(TAG, "Key UP, hide image");
				hs.hotshots.setVisibility(View.INVISIBLE);
			}
		}
	}
}
