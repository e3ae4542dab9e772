/*
 * Turns the stored CredentialManagement settings into a device credential-manager policy when
 * feature apply, rollback or agent-wipe messages arrive, or when a reporting call is made. The
 * subscribed methods run their work on the execution pipeline, while the reporting variants pass a
 * task and the storage to the payload dispatcher. Apply actions end in applyOrRevoke, which reads
 * storage and calls the control manager; wipe actions end in wipePolicy and rollback in
 * rollbackPolicy. A SecurityException from the control manager is logged, wrapped in
 * FeatureException and thrown without being declared.
 */
package credentials2;

import app.feature.PayloadDispatcher;
import app.feature.FeatureException;
import app.feature.PayloadManager;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import credentials2.CredentialManagerStorage.CredentialManagerStorageKeys.PolicyType;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Set;

import policy.feature.FeatureType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

@Subscriber
public final class CredentialManagementController implements PayloadManager {
    private static final Logger LOG = LoggerFactory.getLogger(CredentialManagementController.class);
    private static final FeatureType FEATURE = FeatureType.CREDENTIAL_MANAGEMENT;
    private final Pipeline executionPipeline;
    private final CredentialManagerControlManager credentialManagerControlManager;
    private final CredentialManagerStorage credentialManagerStorage;
    private final PayloadDispatcher selfPurgingTaskHelper;

    @Inject
    public CredentialManagementController(Pipeline executionPipeline, CredentialManagerControlManager credentialManagerControlManager, CredentialManagerStorage credentialManagerStorage, PayloadDispatcher selfPurgingTaskHelper) {
        this.executionPipeline = executionPipeline;
        this.credentialManagerControlManager = credentialManagerControlManager;
        this.credentialManagerStorage = credentialManagerStorage;
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
    }

    /**
     * An empty settings section means no policy was delivered, so the device policy and stored
     * settings are both cleared rather than an empty policy being applied.
     */
    private final void applyOrRevoke() {
        if (this.credentialManagerStorage.isSectionEmpty()) {
            LOG.debug("Revoking credential manager policy");
            this.wipePolicy();
        } else {
            LOG.debug("Applying credential manager policy");
            this.applyCredentialPolicy();
        }

    }

    private final void applyCredentialPolicy() {
        LOG.debug("begin");
        // The stored type and package set are read together; the type picks which control-manager
        // call receives the packages.
        PolicyType policyType = this.credentialManagerStorage.getPolicyType();
        Set<String> packageList = this.credentialManagerStorage.getAllowedPackages();
        try {
            switch (policyType) {
                case BLOCKLIST:
                    this.credentialManagerControlManager.blockPackages(packageList);
                    LOG.info("Blocking these credential provider packages: {}", packageList.toString());
                    break;
                case ALLOWLIST:
                    this.credentialManagerControlManager.allowPackages(packageList);
                    LOG.info("Allowing credential provider packages: {}", packageList.toString());
                    break;
                case ALLOW_WITH_SYSTEM_LIST:
                    this.credentialManagerControlManager.allowPackagesWithSystem(packageList);
                    LOG.info("Allowing credential provider packages with system: {}", packageList.toString());
                    break;
                // UNSUPPORTED, returned for a missing or unknown stored type, lands here: nothing
                // is sent to the device and no exception is raised.
                default:
                    LOG.info("Invalid policy type: {}", policyType);
            }

            LOG.debug("end");
        } catch (SecurityException e) {
            LOG.error("Failed to apply credential manager control configuration", e);
            throw rethrow(new FeatureException("CredentialManagement", (Throwable) e));
        }
    }

    /**
     * Unlike wipePolicy, this clears only the device policy and keeps the stored settings, so a
     * later apply can set the same policy again.
     */
    private final void rollbackPolicy() {
        try {
            this.credentialManagerControlManager.clearPolicy();
        } catch (SecurityException e) {
            LOG.error("Failed to rollback credential manager control configuration", e);
            throw rethrow(new FeatureException("CredentialManagement", (Throwable) e));
        }
    }

    /**
     * The device policy is cleared before the stored settings; if clearing throws, the settings
     * stay, so isSectionEmpty still reports a policy on the next apply.
     */
    private final void wipePolicy() {
        try {
            this.credentialManagerControlManager.clearPolicy();
            this.credentialManagerStorage.clearSettings();
        } catch (SecurityException e) {
            LOG.error("Failed to wipe credential manager control configuration", e);
            throw rethrow(new FeatureException("CredentialManagement", (Throwable) e));
        }
    }

    /**
     * Used by applyWithReporting; applyReportingTask below does the same work for the variant that
     * also takes a key-value store.
     */
    private static final void applyPolicyTask(CredentialManagementController controller) {
        controller.applyOrRevoke();
    }

    private static final void applyReportingTask(CredentialManagementController controller) {
        controller.applyOrRevoke();
    }

    @Override
    @Subscriptions(
            value = {@Subscription(
                    value = "net.quaritor.mobicontrol.feature",
                    action = "apply"
            )}
    )
    public void apply() throws FeatureException {
        // The work is queued on the pipeline instead of running on the message-bus caller's
        // thread.
        this.executionPipeline.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                CredentialManagementController.this.applyOrRevoke();
            }
        });
    }

    @Override
    public void applyWithReporting() {
        // The dispatcher gets the task, the feature type and the storage, which it can use to
        // report the outcome for this feature.
        this.selfPurgingTaskHelper.applyPayload(() -> applyPolicyTask(this), FEATURE, this.credentialManagerStorage);
    }

    @Override
    @Subscriptions(
            value = {@Subscription(
                    value = "net.quaritor.mobicontrol.feature",
                    action = "rollback"
            )}
    )
    public void rollback() throws FeatureException {
        this.executionPipeline.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                CredentialManagementController.this.rollbackPolicy();
            }
        });
    }

    /**
     * Left empty: this feature reports nothing here.
     */
    @Override
    public void sendPendingInstallationStatus() {
    }

    @Override
    @Subscriptions(
            value = {@Subscription("net.quaritor.mobicontrol.agentWipe")}
    )
    public void wipe() throws FeatureException {
        this.executionPipeline.execute(new SimpleTask<Object, FeatureException>() {
            @Override
            protected void executeInternal() {
                CredentialManagementController.this.wipePolicy();
            }
        });
    }

    @Override
    public void wipeWithReporting() {
        this.selfPurgingTaskHelper.applyPayload(() -> wipePolicyTask(this), FEATURE, this.credentialManagerStorage);
    }

    private static final void wipePolicyTask(CredentialManagementController controller) {
        controller.wipePolicy();
    }

    @Override
    public void applyWithReporting(KeyValueStore keyValueStore) {
        // Like applyWithReporting, but the key-value store is also passed to the dispatcher's
        // status-reporting call.
        this.selfPurgingTaskHelper.applyPayloadWithStatus(() -> applyReportingTask(this), FEATURE, this.credentialManagerStorage, keyValueStore);
    }

    private static final void wipeReportingTask(CredentialManagementController controller) {
        controller.wipePolicy();
    }

    @Override
    public void wipeWithReporting(KeyValueStore keyValueStore) {
        this.selfPurgingTaskHelper.applyPayloadWithStatus(() -> wipeReportingTask(this), FEATURE, this.credentialManagerStorage, keyValueStore);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** @noinspection unused */
    public static final class CredentialManagementControllerCompanion {
        public CredentialManagementControllerCompanion(DefaultConstructorMarker marker) {
            this();
        }

        private CredentialManagementControllerCompanion() {
        }
    }

    /**
     * Holds no state; the marker argument is ignored and only reaches the private constructor.
     */
    public static final CredentialManagementControllerCompanion companion = new CredentialManagementControllerCompanion(null);
}
