/*
 * Registers broadcast receivers that wait for one package event, such as an add or remove, for one
 * package and report it through a callback. setCompletionCallback builds a filter for the given
 * action with the "package" data scheme, registers a non-exported receiver and returns it. When a
 * matching broadcast arrives, the receiver marks itself handled, unregisters itself and calls the
 * callback with whether unregistering worked.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.google.inject.Inject;

import app.broadcast.ReceiverRegistrar;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager for listening Packagemanager track events
 */
public class PackageStatusListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(PackageStatusListener.class);

    private final Context context;
    private final ReceiverRegistrar broadcastReceiverRegistrar;

    @Inject
    public PackageStatusListener(final Context context, final ReceiverRegistrar broadcastReceiverRegistrar){
        this.context = context;
        this.broadcastReceiverRegistrar = broadcastReceiverRegistrar;
    }

    /**
     * Static accessor so the nested receiver can log through the listener's logger.
     */
    static Logger getLogger() {
        return LOGGER;
    }

    BroadcastReceiver setCompletionCallback(final String appPackage, final String actionIntent, final PackageStatusCallback callback) {
        final IntentFilter addFilter = new IntentFilter(actionIntent);
        // Package broadcasts carry a package: URI as their data, and a filter without this scheme
        // would not match them.
        addFilter.addDataScheme("package");
        final PackageCallbackReceiver broadcastReceiver = new PackageCallbackReceiver(appPackage, actionIntent, callback);
        try {
            broadcastReceiverRegistrar.registerReceiver(context, broadcastReceiver, addFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (RuntimeException e) {
            LOGGER.error("Error registering broadcast receiver", e);
        }
        return broadcastReceiver;
    }


    interface PackageStatusCallback {
        /**
         * Gets called upon add/remove package completion
         *
         * @param packageName package name
         * @param action      add or remove package event, see android broadcast documentation
         * @param success     false if unregistering the receiver failed
         */
        void onCompleted(final String packageName, final String action, boolean success);
    }


    public static final class PackageCallbackReceiver extends BroadcastReceiverWrapper {

        private final String packageName;
        private final String intentAction;
        private final PackageStatusCallback statusCallback;
        /**
         * Set to true on the first matching broadcast and never reset.
         */
        private boolean receiverHandled;

        boolean isReceiverHandled() {
            return receiverHandled;
        }

        @Override
        public void onProcess(final Context context, final Intent intent) {
            //Lets check if the data scheme contains our package and it matches the action we intended.
            //This filters out any other action that could come here.

            String packageNameInIntent = "";
            Uri intentData = intent.getData();
            if (intentData != null) {
                packageNameInIntent = intentData.getSchemeSpecificPart();
            }

            // Both the package and the action must match. A receiver waiting for package "com.a"
            // ignores the same action for "com.b" and any other action for "com.a". A broadcast
            // with no data yields an empty name and cannot match a non-empty target.
            if (packageNameInIntent.equals(this.packageName) && intentAction.equals(intent.getAction())) {
                receiverHandled = true;
                boolean success = true;
                try {
                    // Unregistering here stops further deliveries after the first match. A failure
                    // is logged and reported to the callback as success=false.
                    context.unregisterReceiver(this);
                } catch (RuntimeException e) {
                    getLogger().error("Error has occurred: ", e);
                    success = false;
                }

                // The callback runs under its own lock, so several receivers that share one
                // callback object deliver their results one at a time.
                synchronized (statusCallback) {
                    statusCallback.onCompleted(this.packageName, intentAction, success);
                }
            }
        }

        private PackageCallbackReceiver(String packageName, String intentAction, PackageStatusCallback statusCallback) {
            this.packageName = packageName;
            this.intentAction = intentAction;
            this.statusCallback = statusCallback;
        }
    }

}
