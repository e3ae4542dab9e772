/*
 * Ties the nag alarm to the pending-action lifecycle handled by the parent processor. startup
 * registers the Nagger as a broadcast receiver and schedules the first alarm, apply reschedules it
 * after the parent reminds the user, and rollback cancels it before the parent clears
 * notifications.
 */
package net.quaritor.mobicontrol.pendingaction;

import android.content.Context;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import app.util2.TimeOutFactory;

import app.pending.PendingActionManager;

public class NaggerPendingActionProcessor extends PendingActionProcessor {
    private final Context context;
    private final Nagger nagger;
    private final ReceiverRegistrar receiverRegistrar;
    private final String receiverPermission;

    @Inject
    NaggerPendingActionProcessor(final PendingActionManager pendingActionManager,
                                 Context context, Nagger nagger, TimeOutFactory timerScheduler,
                                 ReceiverRegistrar receiverRegistrar) {
        super(pendingActionManager, timerScheduler);
        this.context = context;
        this.nagger = nagger;
        this.receiverRegistrar = receiverRegistrar;
        // A sender must hold this permission to reach the exported receiver registered in startup;
        // the name is derived from this app's package name.
        receiverPermission = context.getPackageName() + ".permission.RECEIVE_ALARMS";
    }

    @Override
    void rollback() {
        nagger.cancel();
        super.rollback();
    }

    @Override
    void apply() {
        super.apply();
        nagger.scheduleNextCheck(context);
    }

    @Override
    void startup() {
        super.startup();
        receiverRegistrar.registerReceiverWithHandler(
                context, nagger, Nagger.getIntentFilter(), receiverPermission, null, Context.RECEIVER_EXPORTED);
        nagger.scheduleNextCheck(context);
    }
}
