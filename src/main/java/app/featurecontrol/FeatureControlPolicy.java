/*
 * Runs device feature control as a lifecycle feature. Apply reports enabled settings that no bound
 * step handles, then refreshes every PolicyStep in the injected FeatureSetBinding set. Rollback
 * disables each step, and wipe re-enables each one and then clears stored settings. Bus messages
 * trigger apply, through the dispatcher after startup or directly when a license becomes ready.
 * The reporting entry points run doApply and doWipe through PayloadDispatcher. As a
 * SettingsAccessor it reads and writes single settings, accepting only keys that some step claims.
 */
package app.featurecontrol;

import app.feature.FeatureException;
import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.feature.ReportingLifecycleFeature;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsSection;
import app.util2.KeyValueStore;
import com.google.inject.Inject;
import comm.messages.LogEventType;
import ds.message.BusMessageFactory;
import execution.Pipeline;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import policy.feature.FeatureType;
import kotlin.collections.CollectionsKt;

@Subscriber
public final class FeatureControlPolicy extends ReportingLifecycleFeature implements SettingsAccessor {

    public static final Companion Companion = new Companion();
    private static final Logger LOG = LoggerFactory.getLogger(FeatureControlPolicy.class);

    private final PayloadDispatcher taskHelper;
    private final DeviceFeatureStorage featureControlStorage;
    private final MessageBus messageBus;
    private final BusMessageFactory dsMessageMaker;
    private final FeatureStateListener featureHandler;
    private final AdminModeManager adminModeManager;

    /**
     * All steps contributed by the feature modules. Key lookups, apply, rollback and wipe each
     * iterate this set in full or until the first match.
     */
    private final Set<PolicyStep> deviceFeatures;

    @Inject
    public FeatureControlPolicy(AdminContext context, Pipeline executionPipeline,
                                DeviceFeatureStorage featureControlStorage, PayloadExecutor reportingFeatureTaskExecutor,
                                FeatureStateListener featureHandler, AdminModeManager adminModeManager, PayloadDispatcher selfPurgingTaskHelper,
                                MessageBus messageBus, BusMessageFactory dsMessageMaker,
                                @FeatureSetBinding Set<PolicyStep> deviceFeatures) {
        super(context, executionPipeline, reportingFeatureTaskExecutor, featureControlStorage);
        this.featureControlStorage = featureControlStorage;
        this.featureHandler = featureHandler;
        this.adminModeManager = adminModeManager;
        this.taskHelper = selfPurgingTaskHelper;
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
        this.deviceFeatures = deviceFeatures;
    }

    @Subscriptions({@Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready")})
    public final void handlePostStartupDsReadyMessage() {
        // The dispatcher receives the apply action along with the payload type and storage, and
        // decides from these whether apply runs at all.
        taskHelper.applyIfNeeded(
                () -> applyUnchecked(),
                getPayloadType(),
                featureControlStorage);
    }

    @Override // app.feature.ReportingLifecycleFeature
    @Subscriptions({@Subscription("net.quaritor.mobicontrol.samsung.klms.license.READY"), @Subscription("net.quaritor.mobicontrol.samsung.license.READY")})
    protected void doApply() throws FeatureException {
        LOG.debug("Begin");

        // Unsupported settings are reported before any step is refreshed, and a FeatureException
        // here stops the refresh loop from running.
        reportUnsupportedFeatures();
        for (PolicyStep step : deviceFeatures) {
            featureHandler.refreshFeature(step);
        }
        LOG.debug("End");
    }

    private final void reportUnsupportedFeatures() throws FeatureException {
        SettingsSection section = featureControlStorage.getFeatureSettings();

        // Collects the settings that are switched on but that no bound step claims.
        ArrayList<String> unsupportedFeatureKeys = new ArrayList<>();
        boolean enabled = false;

        // Example: with DisableWifi=true (claimed by a step), DisableFoo=true (unclaimed) and
        // DisableBar=false, only DisableFoo is collected.
        for (String key : section.getKeys()) {
            // PayloadTypeId is bookkeeping stored alongside the settings, not a feature, so it is
            // never reported.
            if ("PayloadTypeId".equals(key)) {
                continue;
            }

            // An entry that yields no boolean falls back to false, so it is never reported as
            // unsupported.
            Object value = section.getEntry(key).getBoolean().or(Boolean.valueOf(enabled));
            boolean enableFlag = ((Boolean) value).booleanValue();
            if (enableFlag && !hasFeatureKey(key)) {
                LOG.warn("feature {} is not supported.", key);
                unsupportedFeatureKeys.add(key);
            }
        }
        if (!unsupportedFeatureKeys.isEmpty()) {
            // All unsupported keys go out in one message, joined by newlines, and the limit of -1
            // means no truncation; two keys A and B give "A\nB". Nothing is sent when the list is
            // empty.
            this.messageBus.sendMessage(this.dsMessageMaker.createMessage(CollectionsKt.joinToString(unsupportedFeatureKeys, "\n", "", "", -1, "...", null), LogEventType.FEATURE_NOT_SUPPORTED));
        }
    }

    /**
     * Linear scan that answers true as soon as any step's getKeys contains the key. An empty set
     * gives false for every key.
     */
    private final boolean hasFeatureKey(String key) {
        Set<PolicyStep> set = this.deviceFeatures;
        if (set != null && set.isEmpty()) {
            return false;
        }
        Iterator<PolicyStep> iterator = set.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getKeys().contains(key)) {
                return true;
            }
        }
        return false;
    }

    @Override // app.feature.ReportingLifecycleFeature
    protected void doRollback() throws FeatureException {
        LOG.debug("Begin");

        // Each step is handed to featureHandler.disableFeature, in the set's iteration order.
        for (PolicyStep step : deviceFeatures) {
            featureHandler.disableFeature(step);
        }

        LOG.debug("End");
    }

    @Override // app.feature.ReportingLifecycleFeature
    protected void doWipe() throws FeatureException {
        LOG.debug("Begin");

        for (PolicyStep step : deviceFeatures) {
            featureHandler.enableFeature(step);
        }
        // Runs only after every step has been re-enabled, so a step that throws leaves the stored
        // settings in place.
        this.featureControlStorage.clearAll();

        LOG.debug("End");
    }

    @Override // app.feature.ReportingLifecycleFeature
    protected FeatureType getPayloadType() {
        return FeatureType.DEVICE_FEATURE_CONTROL;
    }

    @Override // app.featurecontrol.SettingsAccessor
    public String readSetting(String key) {
        try {
            // The storage may throw FeatureException without declaring it.
            if (false) {
                throw (FeatureException) null;
            }
            // Unknown keys are not read from storage, and both an unknown key and a storage
            // failure return "".
            if (hasFeatureKey(key)) {
                return this.featureControlStorage.getStringValue(key);
            }
        } catch (FeatureException e) {
            LOG.error("failed while querying for feature: {}", key, e);
        }
        return "";
    }

    @Override // app.featurecontrol.SettingsAccessor
    public boolean writeSettingFlag(String key, String setting, boolean enabled) {
        try {
            // The storage may throw FeatureException without declaring it.
            if (false) {
                throw (FeatureException) null;
            }
            // The value is stored only for a claimed key, and the step is applied only if
            // storeValue reports success.
            if (hasFeatureKey(key) && this.featureControlStorage.storeValue(key, setting)) {
                // If applying throws FeatureControlException, the method returns false even though
                // the new value is already stored.
                applyFeature(key, enabled);
                return true;
            }
        } catch (FeatureException e) {
            LOG.error("failed while applying feature: {}", key, e);
        } catch (FeatureControlException e) {
            LOG.error("failed while applying feature: {}", key, e);
        }
        return false;
    }

    private final void applyFeature(String key, boolean enabled) throws FeatureControlException {
        // Turning a feature on is skipped entirely in admin mode, while turning it off always goes
        // on to apply.
        if (enabled && this.adminModeManager.isAdminMode()) {
            return;
        }

        PolicyStep featureToApply = null;

        // Only the first step in iteration order that claims the key is applied, even if others
        // also claim it.
        for (PolicyStep deviceFeature : deviceFeatures) {
            if (deviceFeature.getKeys().contains(key)) {
                featureToApply = deviceFeature;
                break;
            }
        }
        if (featureToApply != null) {
            featureToApply.apply();
        }
    }

    @Override // app.feature.ReportingLifecycleFeature
    public void wipeWithReporting() {
        taskHelper.applyPayload(
                () -> wipeUnchecked(),
                getPayloadType(),
                featureControlStorage);
    }

    @Override // app.feature.ReportingLifecycleFeature
    public void wipeWithReporting(KeyValueStore extras) {
        // Same as the no-argument form, but the extras go to the dispatcher's status-reporting
        // variant.
        taskHelper.applyPayloadWithStatus(
                () -> wipeUnchecked(),
                getPayloadType(),
                featureControlStorage,
                extras);
    }

    @Override // app.feature.ReportingLifecycleFeature
    public void applyWithReporting() {
        taskHelper.applyPayload(
                () -> applyUnchecked(),
                getPayloadType(),
                featureControlStorage);
    }

    @Override // app.feature.ReportingLifecycleFeature
    public void applyWithReporting(KeyValueStore extras) {
        taskHelper.applyPayloadWithStatus(
                () -> applyUnchecked(),
                getPayloadType(),
                featureControlStorage,
                extras);
    }

    /**
     * Lets doApply run inside the lambdas given to taskHelper. The FeatureException is thrown on
     * unwrapped rather than converted into another exception.
     */
    private void applyUnchecked() {
        try {
            doApply();
        } catch (FeatureException e) {
            throw rethrow(e);
        }
    }

    private void wipeUnchecked() {
        try {
            doWipe();
        } catch (FeatureException e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException, so the unchecked cast lets the
        // original FeatureException escape unchanged. The RuntimeException return type only allows
        // callers to write throw.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
