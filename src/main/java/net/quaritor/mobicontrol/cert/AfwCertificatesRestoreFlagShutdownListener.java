package net.quaritor.mobicontrol.cert;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import certificate.CertificateRestorePreference;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for setting Certificate Repair Flag to <code>true</code> during device shutdown
 */
public class AfwCertificatesRestoreFlagShutdownListener {
    /**
     * Logged at warn level so the flag change shows in logs even when debug output is off.
     */
    private static final Logger logger = LoggerFactory.getLogger(AfwCertificatesRestoreFlagShutdownListener.class);
    private final CertificateRestorePreference repairFlagManager;
    private final ReceiverRegistrar receiverRegistrar;

    /**
     * Registration happens in the constructor, so every instance built by the injector adds
     * another shutdown receiver.
     */
    @Inject
    public AfwCertificatesRestoreFlagShutdownListener(final Context context,
                                                      CertificateRestorePreference repairFlagManager,
                                                      ReceiverRegistrar receiverRegistrar) {
        this.repairFlagManager = repairFlagManager;
        this.receiverRegistrar = receiverRegistrar;

        registerShutdownReceiver(context);
    }

    /**
     * The receiver is exported because the shutdown broadcast comes from the system, outside this
     * app.
     */
    private void registerShutdownReceiver(final Context context) {
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        final BroadcastReceiverWrapper broadcastReceiverWrapper = new BroadcastReceiverWrapper() {
            @Override
            public void onProcess(final Context context, final Intent intent) {
                // Re-checks the action so any other intent reaching this receiver is ignored.
                if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                    logger.warn("Setting Certificate Repair Flag");
                    // Only ever sets the flag to true; nothing in this class clears it.
                    repairFlagManager.setRestoreEnforced(true);
                }
            }
        };
        receiverRegistrar.registerReceiver(context, broadcastReceiverWrapper, intentFilter, Context.RECEIVER_EXPORTED);
    }
}
