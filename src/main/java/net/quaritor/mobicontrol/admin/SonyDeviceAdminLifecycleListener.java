/*
 * Listens on the message bus for the agent startup and admin-disabled actions. When the
 * admin-disabled message arrives, it releases the Sony DevicePolicies held for the agent's admin
 * component. The component and DevicePolicies are injected once and reused for every message.
 */
package net.quaritor.mobicontrol.admin;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * The startup subscription is declared as well, but receive acts only on the onDisabled action.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.startup"),
        @Subscription("net.quaritor.mobicontrol.admin.onDisabled")
})
public class SonyDeviceAdminLifecycleListener implements MessageReceiver {
    private final DevicePolicies devicePolicies;
    private final ComponentName deviceAdmin;

    @Inject
    public SonyDeviceAdminLifecycleListener(DevicePolicies devicePolicies, @Admin ComponentName controlAdmin) {
        this.devicePolicies = devicePolicies;
        this.deviceAdmin = controlAdmin;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        // Startup messages fall through with no effect.
        if (message.hasAction("net.quaritor.mobicontrol.admin.onDisabled")) {
            this.devicePolicies.releasePolicies(this.deviceAdmin);
        }
    }
}
