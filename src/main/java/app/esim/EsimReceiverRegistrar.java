/*
 * A variant of EuiccSubscriptionOperations that keeps all of its receiver wiring and changes one
 * decision: a switch to the downloaded subscription is always requested. The managed-profile
 * module binds ESimProfileFactory to this class.
 */
package app.esim;

import android.content.Context;

import app.broadcast.ReceiverRegistrar;

import javax.inject.Inject;

import net.quaritor.mobicontrol.esim.ESimDeleteSubscriptionReceiver;
import net.quaritor.mobicontrol.esim.ESimDownloadSubscriptionReceiver;
import net.quaritor.mobicontrol.esim.EuiccSubscriptionOperations;
import kotlin.jvm.internal.Intrinsics;

public final class EsimReceiverRegistrar extends EuiccSubscriptionOperations {
    @Inject
    public EsimReceiverRegistrar(ReceiverRegistrar broadcastReceiverRegistrar, ESimDownloadSubscriptionReceiver downloadSubscriptionReceiver, ESimDeleteSubscriptionReceiver deleteSubscriptionReceiver, Context context) {
        // The null checks come after the super call because a constructor must call super first,
        // so the parent receives the arguments before they are validated.
        super(broadcastReceiverRegistrar, downloadSubscriptionReceiver, deleteSubscriptionReceiver, context);
        Intrinsics.checkNotNullParameter(broadcastReceiverRegistrar, "broadcastReceiverRegistrar");
        Intrinsics.checkNotNullParameter(downloadSubscriptionReceiver, "downloadSubscriptionReceiver");
        Intrinsics.checkNotNullParameter(deleteSubscriptionReceiver, "deleteSubscriptionReceiver");
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    protected boolean shouldSwitchAfterDownload() {
        return true;
    }
}
