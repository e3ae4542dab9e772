/*
 * Turns message bus feature events into alert manager calls. apply reads the stored policy and
 * activates the alert with its file path only when the policy is active; otherwise it just logs.
 * rollback deactivates the alert but keeps the stored settings. The agent wipe event deactivates
 * the alert and then clears the stored settings. The same storage object is also handed to the
 * ReportingFeature base.
 */
package usb.control;

import com.google.inject.Inject;

import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

@Subscriber
public class UnplugAlertProcessor extends ReportingFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnplugAlertProcessor.class);

    private final UsbUnplugAlertManager alertManager;
    private final UnplugAlertStorage storage;

    @Inject
    public UnplugAlertProcessor(final FeatureReportService reportService, final UsbUnplugAlertManager alertManager
            , final UnplugAlertStorage storage) {
        super(reportService, storage);
        this.alertManager = alertManager;
        this.storage = storage;
    }

    @Override
    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    public void apply() {
        UnplugAlertPolicy policy = storage.loadPolicy();
        boolean isActivePolicy = policy.isActive();

        LOGGER.debug("Submitting policy, Is policy active? {}", isActivePolicy);
        if (isActivePolicy) {
            // Re-applying while already active only swaps the alert sound in the manager and does
            // not register a second receiver.
            alertManager.activate(policy.getFilePath());
        } else {
            LOGGER.error("Policy is not applied due to inactive policy nor invalid file path");
        }

    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.UNKNOWN;
    }

    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() {
        LOGGER.debug("Submitting policy rollback");
        alertManager.deactivate();
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        LOGGER.debug("Submitting policy wipe");
        // Deactivating first means no running alert or registered receiver is left once the stored
        // settings are gone.
        alertManager.deactivate();
        storage.clearAll();
    }
}
