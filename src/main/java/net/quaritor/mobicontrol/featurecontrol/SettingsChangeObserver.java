/*
 * Passes each settings content change, with its selfChange flag, straight to a StateListener's
 * applyState, and has no Handler of its own.
 */
package net.quaritor.mobicontrol.featurecontrol;

import android.database.ContentObserver;

import devicepolicy2.StateListener;

public final class SettingsChangeObserver extends ContentObserver {
    final StateListener listener;

    SettingsChangeObserver(final StateListener listener) {
        super(null);
        this.listener = listener;
    }

    @Override
    public void onChange(final boolean selfChange) {
        listener.applyState(selfChange);
    }
}
