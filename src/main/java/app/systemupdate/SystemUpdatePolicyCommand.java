/*
 * Feature command that applies, rolls back and wipes the system update policy in response to
 * message bus events. apply reads the stored settings, has the bound parser build a policy, and
 * hands it to the bound store. rollback and wipe both clear the policy by storing an empty
 * Optional. Which parser and store are used depends on the module that bound them.
 */
package app.systemupdate;

import android.app.admin.SystemUpdatePolicy;

import com.google.inject.Inject;

import java.util.Optional;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import app.feature.FeatureException;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import policy.feature.FeatureType;

@Subscriber
public class SystemUpdatePolicyCommand extends ReportingFeature {
    private final SystemUpdatePolicyStore policyStore;
    private final SystemUpdatePolicyStorage policyStorage;
    private final SystemUpdatePolicyParser policyParser;

    @Inject
    public SystemUpdatePolicyCommand(FeatureReportService feature,
                                     SystemUpdatePolicyStore policyStore,
                                     SystemUpdatePolicyStorage policyStorage,
                                     SystemUpdatePolicyParser policyParser) {
        // The storage is also passed to the superclass as the feature's payload.
        super(feature, policyStorage);
        this.policyStore = policyStore;
        this.policyStorage = policyStorage;
        this.policyParser = policyParser;
    }

    @Override
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.feature", action = "apply"))
    public void apply() throws FeatureException {
        Optional<SystemUpdatePolicy> policy;
        try {
            policy = policyParser.toPolicy(policyStorage.readPolicy());
        } catch (SystemUpdatePolicyException e) {
            // Parse failures, such as a bad freeze period date or an unknown type, are rewrapped
            // so callers see only FeatureException; setPolicy already declares FeatureException
            // itself.
            throw new FeatureException("SystemUpdatePolicy", e);
        }
        policyStore.setPolicy(policy);
    }

    @Override
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback() throws FeatureException {
        policyStore.setPolicy(Optional.empty());
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureException {
        policyStore.setPolicy(Optional.empty());
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.SYSTEM_UPDATE_POLICY;
    }
}
