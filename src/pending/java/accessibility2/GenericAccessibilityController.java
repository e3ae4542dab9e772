/*
 * Drives accessibility through an MDM policy object and reports state changes to an
 * AccessibilityStateListener. State reaches the listener in two ways: through a callback
 * registered on the policy by registerObserver, and through message-bus status messages handled by
 * onStatusMessage. disable, enable and onStatusMessage log and swallow remote failures, while
 * isEnabled turns them into AccessibilityException.
 */
package accessibility2;

import android.os.RemoteException;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import mdm.AccessibilityStatus;

@Subscriber
public final class GenericAccessibilityController implements AccessibilityController {
    private static final Logger logger = LoggerFactory.getLogger(GenericAccessibilityController.class);

    private static final String ENABLE_ACTION = "enable";

    private static final String DISABLE_ACTION = "disable";

    private static final String STATUS_KEY = "status";

    /**
     * MDM policy which is being used to enable and disable Accessibility.
     */
    private final AccessibilityStatus mdmPolicy;

    private final AccessibilityStateListener listener;

    @Inject
    public GenericAccessibilityController(AccessibilityStatus sotiGenericMdmPolicy,
            AccessibilityStateListener sotiGenericAccessibilityStateChangeListener) {

        mdmPolicy = sotiGenericMdmPolicy;
        listener = sotiGenericAccessibilityStateChangeListener;
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.DISABLE_GENERIC_PLUGIN_SERVICE"))
    public void disable() {
        // This also runs when the DISABLE_GENERIC_PLUGIN_SERVICE message arrives on the bus; a
        // failure is only logged, so callers get no signal that disabling failed.
        try {
            mdmPolicy.disableService();
        } catch (RemoteException e) {
            logger.error("Exception while disabling Accessibility Service", e);
        }
    }

    @Override
    public void enable() {
        // The state callback is registered only after enableService succeeds; if enableService
        // throws, no observer is added and the error is only logged.
        try{
            mdmPolicy.enableService();
            registerObserver();
        } catch (RemoteException e) {
            logger.error("Exception while enabling Accessibility Service", e);
        }
    }

    @Override
    public void registerObserver() throws RemoteException {
        logger.debug("Register observer for accessibility service state change");

        // Each state the policy reports is forwarded to the listener through notifyStateChanged.
        mdmPolicy.addStateCallback(isEnabled-> notifyStateChanged(GenericAccessibilityController.this, isEnabled));
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.GENERIC_PLUGIN_REGISTER_OBSERVER"))
    public void onStatusMessage(Message2 message){
        // "enable" maps to true and "disable" to false. Any other value, including null, is only
        // logged and leaves the listener untouched.
        String status = message.getData().getString(STATUS_KEY);

        if (ENABLE_ACTION.equals(status)) {
            listener.onStateChanged(true);
        } else if (DISABLE_ACTION.equals(status)) {
            listener.onStateChanged(false);
        } else {
            logger.debug("Invalid status");
        }

        // The observer is registered again after every status message, whichever branch ran, and a
        // failure here does not undo the listener update above.
        try {
            registerObserver();
        } catch (RemoteException e) {
            logger.error("Failed to get generic plugin service type", e);
        }
    }

    @Override
    public boolean isEnabled() throws AccessibilityException {
        final boolean isEnabled;

        try {
            // A RemoteException is logged and rethrown with the original as cause, so callers must
            // handle the checked error rather than receive a default value.
            isEnabled = mdmPolicy.isServiceEnabled();
        } catch (RemoteException e) {
            logger.error("Exception while getting Accessibility Service status", e);
            throw new AccessibilityException("Exception while connecting to plugin", e);
        }

        return isEnabled;
    }

    private static void notifyStateChanged(final GenericAccessibilityController owner, boolean status) {
        logger.debug("Accessibility service state change {}", status);
        owner.listener.onStateChanged(status);
    }
}
