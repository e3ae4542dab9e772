package afw.provisioning;

import android.os.PersistableBundle;

import javax.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import provisioning.EnrollmentBundleHandler;

/**
 * Ends Android Enterprise provisioning with the admin extras that came with it (an empty bundle
 * when none came): the enrolment bundle handler applies them (auto enrolment, or the work profile's
 * permissions; the agent becomes the launcher), then the provisioning-complete message goes out
 * on the message bus for its subscribers.
 */
public class ProvisioningCompleteHandler2 {
    private final EnrollmentBundleHandler bundleHandler;
    private final MessageBus messageBus;

    @Inject
    public ProvisioningCompleteHandler2(EnrollmentBundleHandler bundleHandler, MessageBus messageBus) {
        this.bundleHandler = bundleHandler;
        this.messageBus = messageBus;
    }

    public void onProvisioningComplete(PersistableBundle adminExtras) {
        bundleHandler.handleLaunchConfig(adminExtras);
        messageBus.sendMessage(Message2.create("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE"));
    }
}
