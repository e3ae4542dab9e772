/*
 * Turns system apps on through SystemAppsManager when the AFW_PROVISIONING_COMPLETE message
 * arrives, logging before and after the call.
 */
package afw.provisioning;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class ProvisioningCompleteHandler {

    private static final Logger logger = LoggerFactory.getLogger(ProvisioningCompleteHandler.class);

    private final SystemAppsManager worker;

    @Inject
    ProvisioningCompleteHandler(
            final SystemAppsManager worker) {
        this.worker = worker;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
    })
    public void onProvisioningComplete() {
        logger.debug("Start");
        worker.enableSystemApps();
        logger.debug("End");
    }
}
