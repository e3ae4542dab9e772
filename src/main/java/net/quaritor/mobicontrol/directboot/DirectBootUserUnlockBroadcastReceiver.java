/*
 * Runtime-registered receiver for the user-unlocked broadcast that rebuilds the agent's injections
 * once the device user unlocks after a direct boot. If the application object is the expected
 * class and not yet fully initialized, it clears the injector's application state, runs
 * application initialization again, and posts a direct-boot-exited topic once an injector is
 * available. The receiver unregisters itself after handling one broadcast. Any other application
 * class makes the process exit.
 */
package net.quaritor.mobicontrol.directboot;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.EnterpriseApplication;
import net.quaritor.mobicontrol.InjectorAccess;
import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.MessageBus;

/**
 * BroadcastReceiver to handle {@link Intent#ACTION_USER_UNLOCKED} broadcast.
 */
public class DirectBootUserUnlockBroadcastReceiver extends BroadcastReceiverWrapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(DirectBootUserUnlockBroadcastReceiver.class);

    public static void registerReceiver(final Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_UNLOCKED);
        context.registerReceiver(new DirectBootUserUnlockBroadcastReceiver(), intentFilter);
    }

    @Override
    public void onProcess(final Context context, final Intent intent) {
        LOGGER.debug("Rebuild Agent Injections");

        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof EnterpriseApplication) {
            EnterpriseApplication enterpriseApplication = (EnterpriseApplication) applicationContext;
            if (enterpriseApplication.isFullyInitialized()) {
                LOGGER.debug("Skip Rebuild Injections as agent is FullyInitialized");
            } else {
                InjectorAccess.setApplicationState(null);
                enterpriseApplication.initApplication();

                // The callback runs once an injector can be obtained, so the topic is posted only
                // after the rebuilt injections can supply the message bus.
                InjectorAccess.getInjectorAsync(
                        (Injector acquiredInjector) -> acquiredInjector.getInstance(MessageBus.class).postTopic("net.quaritor.mobicontrol.DIRECT_BOOT_MODE_HAS_EXITED")
                );
            }
            // Runs whether or not initialization was needed, so this instance handles only one
            // unlock broadcast.
            context.unregisterReceiver(this);
        } else {
            LOGGER.warn("Something is wrong. Restart Agent");
            // Exits the process with status 0 when the application object is not an
            // EnterpriseApplication; the receiver is not unregistered on this path.
            System.exit(0);
        }
    }
}
