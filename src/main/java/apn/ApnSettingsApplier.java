/*
 * Makes the device's APNs match the stored APN settings, and removes them again on wipe. apply
 * reads the stored settings and the device-id-to-guid mappings. It prunes mappings whose APN is
 * gone, deletes device APNs whose guid is no longer listed and skips settings that already exist.
 * It then validates and creates the rest, while the injected ApnObserver is unregistered.
 * Preferred-APN-change and post-startup messages start a background apply, and the agent-wipe
 * message starts a background wipe.
 */
package apn;

import com.google.inject.Inject;

import app.feature.FeatureException;
import app.feature.PayloadExecutor;
import app.feature.ReportingFeatureBase;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.util2.KeyValueStore;
import app.util2.Preconditions2;
import execution.Pipeline;
import policy.feature.FeatureType;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ApnSettingsApplier extends ReportingFeatureBase {

    private static final Logger LOG = LoggerFactory.getLogger(ApnSettingsApplier.class);
    private final ApnManager apnManager;
    private final ApnObserver transaction;
    /**
     * Holds the settings list, the per-index device ids and the device-id-to-guid mappings that
     * apply and wipe both read and write.
     */
    private final ApnStorage storage2;
    private final ApnValidator validator;

    @Inject
    public ApnSettingsApplier(final ApnManager apnManager, final ApnStorage storage,
                              final Pipeline pipeline, final ApnValidator validator,
                              final ApnObserver transaction, final PayloadExecutor payloadExecutor) {
        super(storage, payloadExecutor, pipeline);
        // Only storage and apnManager are null-checked here.
        Preconditions2.checkNotNullWithMessage(storage, "storage parameter can't be null.");
        Preconditions2.checkNotNullWithMessage(apnManager, "apnManager parameter can't be null");
        this.apnManager = apnManager;
        this.storage2 = storage;
        this.validator = validator;
        this.transaction = transaction;
    }

    @Override
    protected FeatureType getPayloadType() {
        return FeatureType.APN;
    }

    /**
     * The returned id is also the success flag, and zero or below counts as failure. On success,
     * for example id 42, the id is stored against the settings index and the mapping 42 to the
     * settings guid is added. removeUnlisted later reads that mapping.
     */
    private void addApn(final ApnSettings apnSettings) throws ApnException {
        final long json = this.apnManager.addApn(apnSettings);
        if (json <= 0) {
            LOG.error("Adding APN returned error code: {} Settings that failed to apply: {}", json, apnSettings.toString());
            throw new ApnException("Failed to create APN: " + apnSettings.getApnName());
        }
        this.storage2.setMdmId(apnSettings.getIndex(), (int) json);
        this.storage2.putMapping(json, apnSettings.getGuid());
    }

    private void removeAlreadyCreated(List<ApnSettings> allApnSettings) {
        Iterator<ApnSettings> iterator = allApnSettings.iterator();
        while (iterator.hasNext()) {
            ApnSettings apnSettings = iterator.next();
            // -1 means no device id was recorded for these settings.
            long mdmId = apnSettings.getMdmId();
            if (mdmId != -1 && this.apnManager.isApnConfigured(mdmId)) {
                LOG.debug("Removing APN {} as it is already created", apnSettings.getApnName());
                iterator.remove();
            }
        }
    }

    /**
     * Keys are device APN ids as decimal text, so a non-numeric key makes Long.valueOf throw
     * NumberFormatException. Removing through the iterator also removes the entry from apply's
     * mappings list, so removeUnlisted never sees these ids.
     */
    private void removeStale(Iterator<KeyValueStore.KeyValue> iterator) {
        while (iterator.hasNext()) {
            Long apnId = Long.valueOf(iterator.next().getKey());
            if (!this.apnManager.isApnConfigured(apnId)) {
                iterator.remove();
                this.storage2.setMappingId(apnId);
            }
        }
    }

    /**
     * A mapping whose guid matches no stored settings, including a null guid, gets its device APN
     * deleted. A failed delete is only logged, and the mapping is still passed to setMappingId.
     */
    private void removeUnlisted(List<ApnSettings> allApnSettings, List<KeyValueStore.KeyValue> mappings) {
        for (KeyValueStore.KeyValue kv : mappings) {
            String profileId = kv.getValue();
            boolean found = false;
            for (ApnSettings settings : allApnSettings) {
                if (profileId != null && profileId.equals(settings.getGuid())) {
                    found = true;
                }
            }
            if (!found) {
                Long id = Long.valueOf(kv.getKey());
                try {
                    this.apnManager.deleteApn(id.longValue());
                } catch (ApnException e) {
                    LOG.warn("Unable to remove existing APN: {}", id, e);
                }
                this.storage2.setMappingId(id);
            }
        }
    }

    /**
     * An exception from validate, or from addApn wrapped as a FeatureException, stops the loop.
     * APNs created earlier stay on the device with their ids already stored.
     */
    private void createApns(List<ApnSettings> allApnSettings) throws FeatureException {

	for (ApnSettings apn : allApnSettings) {
             LOG.debug("Validating '{}' APN settings", apn.getApnName());
             this.validator.validate(apn);

             LOG.debug("Creating '{}' APN settings", apn.getApnName());
             try {
                 addApn(apn);
             } catch (ApnException ex) {
                 throw new FeatureException("apn", ex);
             }
         }
    }

    @Override
    public void apply() throws FeatureException {
        // Stop watching the preferred APN while the APNs are being changed
        this.transaction.unregister();

        List<ApnSettings> allApnSettings = this.storage2.getAllApnSettings();
        List<KeyValueStore.KeyValue> mappings = this.storage2.getMappings();
        // Order matters: gone APNs are pruned before removeUnlisted runs, and removeAlreadyCreated
        // runs last. Example: mappings 5 to g1, 7 to g2 and 9 to g3 with APN 9 gone, and settings
        // A (guid g1, id 5) and B (id -1). Then 9 is pruned, 7 is deleted, A is skipped and only B
        // is created.
        removeStale(mappings.iterator());
        removeUnlisted(allApnSettings, mappings);
        removeAlreadyCreated(allApnSettings);
        try {
            createApns(allApnSettings);
        } finally {
            // Runs even when creation throws, so watching resumes after a failed apply.
            this.transaction.register();
        }
    }

    @Override
    public void rollback() {
        // noop
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.settings.preferapn.change"), @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")})
    public void onPreferredApnChanged() {
        // With no stored settings, a preferred-APN change starts no work.
        if (!this.storage2.getAllApnSettings().isEmpty()) {
            LOG.debug("applying apn");
            applyInBackground();
        }
    }

    @Subscriptions({@Subscription("net.quaritor.mobicontrol.agentWipe")})
    public void onAgentWipe() {
        wipeInBackground();
    }

    @Override
    public void wipe() {
        this.transaction.unregister();
        int count = this.storage2.getCount();
        // Indexes run from 0 to getCount() minus 1, and ids of zero or below are not deleted. A
        // failed delete is logged and the loop goes on, and clearAll runs either way.
        for (int i = 0; i < count; i++) {
            int mdmId = this.storage2.getMdmId(i);
            if (mdmId > 0) {
                try {
                    this.apnManager.deleteApn(mdmId);
                } catch (ApnException e) {
                    LOG.error("Unable to delete APN: {}", Integer.valueOf(mdmId), e);
                }
            }
        }
        this.storage2.clearAll();
    }
}
