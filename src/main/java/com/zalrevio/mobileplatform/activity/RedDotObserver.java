/*
 * Runs a caller-supplied action whenever the observed content changes, on the Handler given to the
 * constructor.
 */
package com.zalrevio.mobileplatform.activity;

import android.database.ContentObserver;
import android.os.Handler;

public class RedDotObserver extends ContentObserver {
    ActionListener mActionListener;

    public RedDotObserver(Handler handler, ActionListener actionListener) {
        super(handler);
        this.mActionListener = actionListener;
    }

    /**
     * Ignores selfChange and does nothing when no listener was given.
     */
    @Override
    public void onChange(boolean selfChange) {
        if (mActionListener != null) {
            mActionListener.doAction();
        }
    }

    public interface ActionListener {
        public void doAction();
    }
}
