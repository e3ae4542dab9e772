/*
 * Forwards the out-of-contact policy to the outside agent instead of scheduling alarms itself.
 * apply, when the stored policy has actions, copies each action's script, validates the payload
 * through PayloadCopier and requests the apply actions, logging success only after all three
 * finish. Without actions it requests the wipe actions. rollback and wipe behave the same: they
 * request the wipe actions and log removal.
 */
package alvevel;

import android.content.Context;

import app.feature.FeatureException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.res.CoreStrings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.ReportingFeature;

import eventlog.EventLogger;

import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes the "Out of contact settings" policy by copying its scripts and payload to the
 * outside agent and requesting the apply or wipe actions there.
 */
public class AlveVelPolicyProcessor extends ReportingFeature {
    private static final Logger LOG = LoggerFactory.getLogger(AlveVelPolicyProcessor.class);

    private final PayloadCopier policyStore;

    private final AlveVelStorage storage;

    private final EventLogger notifier;

    private final Context context;

    @Inject
    public AlveVelPolicyProcessor(PayloadCopier policyStore, FeatureReportService reportService,
            AlveVelStorage storage, EventLogger notifier,
            Context context) {
        super(reportService, storage);
        this.policyStore = policyStore;
        this.storage = storage;
        this.notifier = notifier;
        this.context = context;
    }

    /**
     * Scripts go first. A MobiControlException from a script copy or from payload validation stops
     * the remaining steps, logs the failure and is rethrown as FeatureException, so apply never
     * reaches notifyApplied.
     */
    private void applyPolicy() throws FeatureException {
        try {
            for (AlveVelAction action : storage.getPolicy().getActions()) {
                String scriptFileName = action.getScriptFileName();
                policyStore.copyScript(scriptFileName);
            }

            policyStore.copyPayload();
            policyStore.requestApplyActions();
        } catch (MobiControlException e) {
            notifyFailed();
            throw new FeatureException("AlveVel policy", e);
        }
    }

    /**
     * Reloads the policy from storage on each call; true only if at least one stored action
     * parsed.
     */
    private boolean isPolicyValid() {
        AlveVelPolicy policy = storage.getPolicy();
        LOG.debug("isValid {}", policy);
        return policy.getActions() != null && !policy.getActions().isEmpty();
    }

    private void notifyApplied() {
        notifier.logInfo(context.getString(CoreStrings.out_of_contact_applied));
    }

    private void notifyFailed() {
        notifier.logInfo(context.getString(CoreStrings.out_of_contact_policy_failed_to_apply));
    }

    private void notifyRolledBack() {
        notifier.logInfo(context.getString(CoreStrings.out_of_contact_policy_removed));
    }

    /**
     * Used both when apply finds no valid actions and by rollback and wipe.
     */
    private void clearPolicy() {
        policyStore.requestWipeActions();
    }

    @Override
    @Subscriptions(@Subscription(action = "apply", value = "net.quaritor.mobicontrol.feature"))
    public void apply() throws FeatureException {
        LOG.debug("Apply policy");
        if (isPolicyValid()) {
            applyPolicy();
            //
            // inform the user that the policy could be applied
            //
            notifyApplied();
        } else {
            clearPolicy();
        }
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.OUT_OF_CONTACT;
    }

    @Override
    @Subscriptions(@Subscription(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    public void rollback() {
        LOG.debug("Rollback policy");
        clearPolicy();
        notifyRolledBack();
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() {
        LOG.debug("Wipe policy");
        clearPolicy();
        notifyRolledBack();
    }
}
