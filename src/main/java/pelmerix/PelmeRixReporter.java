/*
 * Feature reporter that turns stored FRP settings into policy calls when message-bus feature
 * events arrive. On apply it reads FrpStorage and either disables FRP or enables it for the stored
 * accounts. Rollback and agent wipe both clear the policy. The module decides which
 * FrpPolicyOperations runs, and the same storage is passed to the base class as its payload.
 */
package pelmerix;

import com.google.inject.Inject;

import java.util.Set;

import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

@Subscriber
public class PelmeRixReporter extends ReportingFeature {
    private static final Logger logger = LoggerFactory.getLogger(PelmeRixReporter.class);

    private final FrpPolicyOperations policy;
    private final FrpStorage storage;

    @Inject
    public PelmeRixReporter(FeatureReportService reportService, FrpPolicyOperations policy, FrpStorage storage) {
        super(reportService, storage);
        this.policy = policy;
        this.storage = storage;
    }

    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    @Override
    public void apply() {
        // The disabled flag takes precedence: stored account ids are ignored while it is set.
        if (storage.isDisabled()) {
            logger.debug("Disable factory reset protection on apply.");
            policy.disablePolicy();
        } else {
            // An empty id set still calls enablePolicy, so FRP ends up enabled with no accounts
            // rather than cleared.
            final Set<String> ids = storage.getAccountIds();
            logger.debug("Enable factory reset protection on apply.");
            policy.enablePolicy(ids);
        }
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.FACTORY_RESET_PROTECTION;
    }

    @Subscriptions({@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature")})
    @Override
    public void rollback() {
        logger.debug("Rollback factory reset protection on rollback.");
        policy.clearPolicy();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe"),
    })
    @Override
    public void wipe() {
        logger.debug("Rollback factory reset protection on wipe.");
        policy.clearPolicy();
    }
}
