/*
 * Applies the device password policy for the authentication feature and reports the outcome. Apply
 * and wipe each pick one of three paths. The lockdown auth processor is used when its policy is
 * enabled, and the shared device processor when its policy is enabled. Otherwise the policy read
 * from storage, or the storage default on wipe, is pushed through the password policy manager.
 * Message bus handlers re-apply the stored policy after device admin is enabled or after startup,
 * but only when the active system quality differs from the stored one, and they forward status
 * updates as reports. Every call to the manager's applyPolicy in this class goes through the
 * synchronized applyPolicy, which also flags the current password as possibly insufficient.
 */
package net.quaritor.mobicontrol.auth;

import app.feature.FeatureException;
import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.feature.ReportingAdminFeature;

import app.kickoff.EnrollmentStatus;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import app.util2.KeyValueStore;
import app.util2.ValueLookup;

import policy.feature.ApplyResult;
import policy.feature.FeatureType;

import execution.Pipeline;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.reporting.FeatureReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class PasswordPolicyProcessor extends ReportingAdminFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyProcessor.class);
    private static final String METHOD_BEGIN_LOG = "begin";
    private static final String METHOD_END_LOG = "end";
    private final PasswordPolicyManager passwordPolicyManager;
    private final DeviceAdministrationManager deviceAdministrationManager;
    private final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker;
    private final PasswordPolicyStorage passwordPolicyStorage;
    private final PayloadDispatcher selfPurgingTaskHelper;
    private final PayloadExecutor reportingFeatureTaskExecutor;
    private final ValueLookup deviceStorageProvider;

    private final SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor;
    private final LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor;

    @Inject
    PasswordPolicyProcessor(
            AdminContext adminContext,
            PasswordPolicyManager passwordPolicyManager,
            BasePasswordPolicyStorage passwordPolicyStorage,
            Pipeline pipeline,
            DeviceAdministrationManager deviceAdministrationManager,
            PayloadExecutor reportingFeatureTaskExecutor,
            ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
            PayloadDispatcher selfPurgingTaskHelper,
            ValueLookup deviceStorageProvider,

            SharedDevicePasswordPolicyProcessor sharedDevicePasswordPolicyProcessor,
            LockdownAuthPasswordPolicyProcessor lockdownAuthPasswordPolicyProcessor
            ) {
        super(adminContext, pipeline, reportingFeatureTaskExecutor, passwordPolicyStorage);
        this.passwordPolicyManager = passwordPolicyManager;
        this.deviceAdministrationManager = deviceAdministrationManager;
        this.activePasswordSufficiencyChecker = activePasswordSufficiencyChecker;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.selfPurgingTaskHelper = selfPurgingTaskHelper;
        this.reportingFeatureTaskExecutor = reportingFeatureTaskExecutor;
        this.deviceStorageProvider = deviceStorageProvider;
        this.sharedDevicePasswordPolicyProcessor = sharedDevicePasswordPolicyProcessor;
        this.lockdownAuthPasswordPolicyProcessor = lockdownAuthPasswordPolicyProcessor;
    }

    /**
     * Only the system quality constant is compared, so a stored policy that differs from the
     * active one in other fields alone is not re-applied by the message handlers.
     */
    private boolean isActivePasswordPolicyDifferentFromStoragePolicy() {
        final int activePasswordPolicy = passwordPolicyManager.getActiveSystemPasswordQuality();
        final int policyStoragePasswordPolicy =
                passwordPolicyStorage.read().getPasswordQuality().getSystemQuality();

        LOGGER.debug("systemQuality = {}, storageQuality = {}", activePasswordPolicy,
                policyStoragePasswordPolicy);

        return activePasswordPolicy != policyStoragePasswordPolicy;
    }

    /**
     * Message bus handlers may only throw MessageDeliveryException, so a failed re-apply is
     * wrapped and rethrown rather than swallowed.
     */
    private void reApplyFromMessage() throws MessageDeliveryException {
        try {
            reApplyWithoutReportingIfNeeded();
        } catch (PasswordPolicyException e) {
            LOGGER.debug("PasswordPolicyException on re-apply");
            throw new MessageDeliveryException(e);
        }
    }

    /**
     * Synchronized so that applies triggered by messages and by feature tasks run one at a time.
     * The policy active before this call is read first so the strictness comparison is against
     * what the device currently enforces. The insufficiency flag is only ever set here, never
     * cleared.
     */
    protected synchronized void applyPolicy(PasswordPolicy policy) throws PasswordPolicyException {
        LOGGER.debug("begin - policy: {}", policy);
        final PasswordPolicy oldPolicy = getActivePolicy();

        if (policy.isStricterThan(oldPolicy)) {
            LOGGER.debug("new policy: {} is stricter than oldPolicy: {}", policy, oldPolicy);
            activePasswordSufficiencyChecker.setPasswordPotentiallyInsufficient(true);
        }

        passwordPolicyManager.applyPolicy(policy);
        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    public void applyWithReporting() {
        // Runs doApply through the dispatcher, with the storage as the payload identity for its
        // reports.
        selfPurgingTaskHelper.applyPayload(this::doApply, getPayloadType(), passwordPolicyStorage);
    }

    @Override
    protected void doApply() throws FeatureException {
        // Lockdown auth takes precedence over the shared device policy, so the storage-based apply
        // runs only when neither is enabled. The status report below is sent whichever path ran.
        // An exception from any path skips it.
        if(lockdownAuthPasswordPolicyProcessor.isAuthPasswordPolicyEnabled()) {
            lockdownAuthPasswordPolicyProcessor.applyLockdownAuthPasswordPolicy();

        } else if(sharedDevicePasswordPolicyProcessor.isSharedDevicePasswordPolicyEnabled()){
            LOGGER.debug("Shared Device password policy is enabled. Saving the password policy to Shared Device");
            sharedDevicePasswordPolicyProcessor.applyNumericPasswordPolicy();
        } else {
            doApplyInternal();
        }

        getFeatureReportService().reportStatus(FeatureReport.newBuilder(getPayloadType())
                .withPayloadIdSource(passwordPolicyStorage)
                .withParam("")
                .build());
    }

    /**
     * PasswordPolicyException is converted to FeatureException so callers of doApply see only the
     * feature exception type.
     */
    void doApplyInternal() throws FeatureException {
        LOGGER.debug(METHOD_BEGIN_LOG);

        try {
            applyPolicy(passwordPolicyStorage.read());
        } catch (PasswordPolicyException e) {
            throw new FeatureException("auth", e);
        }

        LOGGER.debug(METHOD_END_LOG);
    }

    @Override
    protected void doRollback() {
        LOGGER.debug("No implementation needed in current solution.");
    }


    @Override
    protected void doWipe() throws FeatureException {

        // The lockdown wipe is only taken when the device is enrolled. When it is not enrolled,
        // the wipe falls through to the shared device check or the default policy even if lockdown
        // auth is enabled.
        if(EnrollmentStatus.isEnrolled(deviceStorageProvider) && lockdownAuthPasswordPolicyProcessor.isAuthPasswordPolicyEnabled()) {
            lockdownAuthPasswordPolicyProcessor.wipeLockdownPasswordPolicyAndApplyNumeric();
            return;
        }

        if(sharedDevicePasswordPolicyProcessor.isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.debug("Shared Device password policy is enabled. Wiping the Shared Device password policy.");
            sharedDevicePasswordPolicyProcessor.wipeSharedDevicePasswordPolicyAndApplyNumeric();
            return;
        }

        LOGGER.debug(METHOD_BEGIN_LOG);

        try {
            // The default policy is applied before cleanup, so a failed apply leaves the stored
            // policy in place.
            applyPolicy(passwordPolicyStorage.createDefault());
            passwordPolicyStorage.cleanup();
        } catch (PasswordPolicyException e) {
            throw new FeatureException("auth", e);
        }
        LOGGER.debug(METHOD_END_LOG);
    }


    public PasswordPolicy getActivePolicy() throws PasswordPolicyException {
        return passwordPolicyManager.getActivePolicy();
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.AUTHENTICATION;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
    })
    public void handleDeviceAdminOnEnabledMessage() throws MessageDeliveryException {
        LOGGER.debug("Device admin enabled. Perhaps policy was cleared before when disabled. Re-apply passwordPolicy if needed");
        reApplyFromMessage();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready")
    })
    public void handlePostStartupDsReadyMessage() throws MessageDeliveryException {
        // When applyIfNeeded returns false, the quality comparison in reApplyFromMessage decides
        // whether the stored policy is pushed again.
        if (!selfPurgingTaskHelper.applyIfNeeded(this::doApply, getPayloadType(), passwordPolicyStorage)) {
            reApplyFromMessage();
        }
    }

    /**
     * Returns true whenever no policy is stored, regardless of admin state. Because && binds
     * tighter than ||, a stored policy needs both an active device admin and a sufficient
     * password. For example, a stored policy with admin inactive yields false.
     */
    public boolean isActivePasswordSufficient() throws PasswordPolicyException {
        return !passwordPolicyStorage.isPolicyAvailable() ||
                deviceAdministrationManager.isAdminActive() && activePasswordSufficiencyChecker.isActivePasswordSufficient();

    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.UPDATE_PASSWORD_POLICY_STATUS")
    })
    public void onPasswordPolicyStatusUpdate(final Message2 message) {
        // After disconnecting, status updates are dropped rather than reported.
        if (!EnrollmentStatus.isEnrolled(deviceStorageProvider)){
            LOGGER.debug("Skip sending password policy status update report since already disconnected from DS");
            return;
        }
        // The bundle's "status" entry must hold an ApplyResult, or the cast throws
        // ClassCastException.
        ApplyResult status = (ApplyResult) message.getBundle().get("status");
        LOGGER.debug("Receive message: {}, status: {}", message, status);
        FeatureReport report = FeatureReport.newBuilder(getPayloadType())
                .withPayloadIdSource(passwordPolicyStorage)
                .withStatus(status)
                .withParam("").build();
        getFeatureReportService().reportStatusNow(report, true);
    }

    protected void reApplyWithoutReportingIfNeeded() throws PasswordPolicyException {
        if (isActivePasswordPolicyDifferentFromStoragePolicy()) {
            applyPolicy(passwordPolicyStorage.read());
        }
    }

    /**
     * Also invoked for the agent wipe message. Logging wraps the base class wipe.
     */
    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.agentWipe") })
    public void wipe() throws FeatureException {
        LOGGER.debug(METHOD_BEGIN_LOG);
        super.wipe();
        LOGGER.debug(METHOD_END_LOG);
    }


    @Override
    public void wipeWithReporting() {
        // Routes doWipe through the dispatcher, as applyWithReporting does for doApply.
        selfPurgingTaskHelper.applyPayload(this::doWipe, getPayloadType(), passwordPolicyStorage);
    }

    @Override
    public void applyWithReporting(KeyValueStore extras) throws FeatureException {
        // A pending report, carrying data read from the extras, is sent before the executor runs
        // doApply and reports its result.
        getFeatureReportService().reportPending(FeatureReport.newBuilder(getPayloadType())
                .withPayloadIdSource(passwordPolicyStorage)
                .readFrom(extras)
                .withParam("")
                .build());

        reportingFeatureTaskExecutor.executeAndReport(getPayloadType(), passwordPolicyStorage, extras, false, this::doApply);
    }

}
