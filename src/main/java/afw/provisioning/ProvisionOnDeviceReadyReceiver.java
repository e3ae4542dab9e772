/*
 * Subscribes to the device-ready configuration message and calls cancel on the provisioning
 * controller on each delivery. The message content is never read, and apart from a debug log entry
 * nothing else happens.
 */
package afw.provisioning;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import afw.amapi.ProvisioningController;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriptions(@Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
public class ProvisionOnDeviceReadyReceiver implements MessageReceiver {

    private static final Logger logger = LoggerFactory.getLogger(ProvisionOnDeviceReadyReceiver.class);

    private final ProvisioningController provisioner;

    @Inject
    public ProvisionOnDeviceReadyReceiver(final ProvisioningController provisioner) {
        this.provisioner = provisioner;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        logger.debug("Provision if needed");
        // This runs on every device-ready message, so repeated messages call cancel repeatedly.
        provisioner.cancel();
    }
}
