/*
 * Content observer that runs the stored callback each time a change is reported to it; the handler
 * given to the constructor goes to ContentObserver.
 */
package com.zalrevio.mobileplatform.quick;

import android.database.ContentObserver;
import android.os.Handler;

public class QuickEntryObserver extends ContentObserver {

	public interface ActionListener {
		public void doAction();
	}

	ActionListener mActionListener;

	public QuickEntryObserver(Handler handler, ActionListener l) {
		super(handler);
		mActionListener = l;
	}

	@Override
	public void onChange(boolean selfChange) {
		// With a null listener every change notification does nothing.
		if (mActionListener != null) {
			mActionListener.doAction();
		}
	}
}
