/*
 * Browser feature command: apply pushes all bundle sources only when the Browser section yields a
 * non-empty bundle. wipe, also run on the agentWipe message, clears stored browser settings and
 * reapplies the remaining sources without BrowserPolicies.
 */
package app.browser2;

import com.google.inject.Inject;

import policy.feature.FeatureType;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

@Subscriber
public class BrowserPolicyCommand extends ReportingFeature {
    private final BrowserPolicies policies;
    private final BrowserPolicyApplier applier;

    @Inject
    public BrowserPolicyCommand(FeatureReportService reportService, BrowserPolicies policies, BrowserPolicyApplier applier) {
        super(reportService, policies);
        this.policies = policies;
        this.applier = applier;
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.BROWSER;
    }

    @Override
    public void apply() {
        // The bundle is built here only to test emptiness; applier.apply builds it again together
        // with the other sources.
        if (!policies.buildBundle().isEmpty()) {
            applier.apply();
        }
    }

    @Override
    public void rollback() {
        // do nothing
    }

    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public void wipe() {
        // Clearing happens first; applyExcept then leaves BrowserPolicies out by class, so its
        // keys are absent from the new bundle.
        policies.clearAll();
        applier.applyExcept(policies);
    }
}
