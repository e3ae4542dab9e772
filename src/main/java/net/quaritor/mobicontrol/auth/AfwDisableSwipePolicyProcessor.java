/*
 * Enforces the disable-lockscreen-swipe setting. When the stored flag is on, apply() disables the
 * keyguard and subscribes to the password-set message, so the keyguard is disabled again after
 * each such message. When the flag is off, apply() only drops that subscription. apply() runs on
 * the post-startup message and can be called again. It is synchronized so subscribe and
 * unsubscribe steps from concurrent calls do not interleave.
 */
package net.quaritor.mobicontrol.auth;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscriptions;

@Subscriber
public class AfwDisableSwipePolicyProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AfwDisableSwipePolicyProcessor.class);

    private final DisableSwipePolicyStorage disableSwipePolicyStorage;
    private final MessageBus messageBus;
    private final ComponentName deviceAdmin;
    private final DevicePolicyManager devicePolicyManager;
    /**
     * Holds the one subscribed receiver, or absent when not subscribed. The same instance must be
     * passed to unsubscribe.
     */
    private Optional<MessageReceiver> messageBusListener;

    @Inject
    public AfwDisableSwipePolicyProcessor(final DisableSwipePolicyStorage disableSwipePolicyStorage,
                                          final MessageBus messageBus,
                                          @Admin final ComponentName deviceAdmin,
                                          final DevicePolicyManager devicePolicyManager) {
        this.disableSwipePolicyStorage = disableSwipePolicyStorage;
        this.messageBus = messageBus;
        this.deviceAdmin = deviceAdmin;
        this.devicePolicyManager = devicePolicyManager;
        this.messageBusListener = Optional.absent();
    }

    private MessageReceiver createListener() {
        return message -> {
            LOGGER.debug("password set/unset, will try to disable keyguard again");
            // The flag is read again for each message, because it may have been turned off since
            // subscribing.
            if (disableSwipePolicyStorage.isDisableLockscreenSwipe()) {
                disableKeyguard();
            }
        };
    }

    private void disableKeyguard() {
        // The boolean result is only logged. A false result is not retried here; the listener
        // tries again on the next password-set message.
        boolean resultValue = devicePolicyManager.setKeyguardDisabled(deviceAdmin, true);
        LOGGER.debug("disabling keyguard result: {}", resultValue);
    }

    private void registerListener() {
        LOGGER.debug("attempting to add listener");
        // This guard makes repeated apply() calls subscribe only once.
        if (!messageBusListener.isPresent()) {
            messageBusListener = Optional.of(createListener());
            messageBus.subscribe("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET", messageBusListener.get());
        }
    }

    private void unregisterListener() {
        LOGGER.debug("attempting to remove listener");
        // If nothing is subscribed, unsubscribing does nothing.
        if (messageBusListener.isPresent()) {
            messageBus.unsubscribe("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET", messageBusListener.get());
            messageBusListener = Optional.absent();
        }
    }

    public synchronized void apply() {
        if (disableSwipePolicyStorage.isDisableLockscreenSwipe()) {
            disableKeyguard();
            registerListener();
        } else {
            // This path only unsubscribes; it never calls setKeyguardDisabled with false.
            unregisterListener();
        }
    }

    public boolean isDisableLockscreenSwipe() {
        return disableSwipePolicyStorage.isDisableLockscreenSwipe();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    })
    public void onStartup() {
        this.apply();
    }
}
