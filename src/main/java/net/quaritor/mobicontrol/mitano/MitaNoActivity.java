/*
 * Pending-action fragment whose processor field is filled only in onCreate, so
 * executePendingAction depends on onCreate having run first.
 */
package net.quaritor.mobicontrol.mitano;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.google.inject.Inject;

import app.dialog2.PendingActionFragment;

import net.quaritor.mobicontrol.InjectorAccess;

/**
 * Pending-action screen. Executing the action pins the next MitaNo that is not yet pinned.
 */
public class MitaNoActivity extends PendingActionFragment {

    /**
     * Set by injectMembers after super.onCreate; it stays null before that.
     */
    @Inject
    private Generic80MitaNoProcessor processor;

    @SuppressLint("VisibleForTests")
    @Override
    protected void executePendingAction() {
        processor.addNextShortcut();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectFragmentMembers();
    }

    private void injectFragmentMembers() {
        InjectorAccess.getInjector().injectMembers(this);
    }
}
