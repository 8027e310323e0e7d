/*
 * Holds a list of State objects and broadcasts each change to a State's long-press flag as a
 * property-change event named "isUserLongPressing". Events go to every listener added through
 * addChangeListener, in the order they were added. The constructor seeds the list with one State.
 */
package com.valmebex.hotshots.views;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class DisplayHotshotListener {
	private List<State> states = new ArrayList<State>();
	private static final String IS_USER_LONG_PRESSING = "isUserLongPressing";
	
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	public DisplayHotshotListener(boolean blnState) {
		states.add(new State(blnState));
	}
	
	public List<State> getStates() {
		return states;
	}
	
	/**
	 * Listeners are called directly and in order on the thread that changed the state; the event
	 * source is the inner State, not this outer object.
	 */
	private void notifyListeners(Object obj, String property,
			boolean oldValue, boolean newValue) {
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(new PropertyChangeEvent(obj, property, oldValue, newValue));
		}
	}

	public void addChangeListener(PropertyChangeListener newListener) {
		listeners.add(newListener);
	}

	public class State {
		private boolean isUserLongPressing;

		boolean isUserLongPressing() {
			return isUserLongPressing;
		}

		State(boolean long_pressed) {
			isUserLongPressing = long_pressed;
		}

		/**
		 * Notifies even when state equals the old value, because events are built by hand rather
		 * than filtered through PropertyChangeSupport.
		 */
		public void setUserLongPressing(boolean state) {
			boolean oldValue = isUserLongPressing();
			isUserLongPressing = state;
			notifyListeners(this, IS_USER_LONG_PRESSING, oldValue, state);
		}
	}
}
