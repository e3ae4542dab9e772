/*
 * Replaces the APN this task manages with one built from queue values. send first deletes every
 * APN whose id was recorded by an earlier run and is still configured, then builds ApnSettings
 * from the queue, validates it and adds it through the APN manager. The new id is recorded so the
 * next run can remove it. The outcome goes to the event log and the listener: success when a
 * positive id comes back, otherwise a temporary error. ColonPair splits the host:port strings used
 * for the proxy and MMSC fields.
 */
package app.enrollment5;

import apn.ApnException;
import apn.ApnManager;
import apn.ApnSettings;
import apn.ApnType;
import apn.ApnValidator;
import apn.MvnoTypeValue;
import apn2.ApnIdMapping;
import eventlog.EventLogger;
import app.events2.ActionListener;
import app.events2.EnrollmentEnvironment;
import app.events2.FailureType;
import app.events2.TransientStore;
import strings.StringKey;
import strings.StringRetriever;
import app.util2.StringUtils;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates an APN from the task values, after deleting the APNs this task added before.
 */
public class ApnConfigTask extends BaseTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApnConfigTask.class);
    /**
     * Only a default-flag value equal to this number marks the APN as the default one; any other
     * number, including the fallback 0, leaves it non-default.
     */
    private static final int DEFAULT_VALUE = 1;

    private final ApnManager apnRepository;
    /**
     * Holds ids of APNs this task added in earlier runs; send adds each new id here and
     * deleteStaleApns empties it.
     */
    private final ApnIdMapping apnIdCache;
    private final StringRetriever messageProvider;
    private final ApnValidator apnApplier;

    public ApnConfigTask(final ApnManager apnRepository, final ApnIdMapping apnIdCache, final StringRetriever messageProvider, final EventLogger statusReporter, final ApnValidator apnApplier) {
        super(statusReporter);
        this.apnRepository = apnRepository;
        this.apnIdCache = apnIdCache;
        this.messageProvider = messageProvider;
        this.apnApplier = apnApplier;
    }

    /**
     * Polls fifteen values in fixed order: display name, APN name, MCC, MNC, APN type, MVNO type,
     * MVNO value, default flag, user, password, server, proxy, MMS proxy, MMSC and auth type.
     * Queue.poll returns null once the queue is empty, so short input leaves the later fields null
     * or at their fallbacks.
     */
    private static ApnSettings createApnSettings(final Queue<String> queue) {
        final ApnSettings apnSettings = new ApnSettings();

        apnSettings.setDisplayName(queue.poll());
        apnSettings.setApnName(queue.poll());
        apnSettings.setMcc(queue.poll());
        apnSettings.setMnc(queue.poll());

        final String apnType = queue.poll();
        // A numeric type is mapped through its generator code; on any exception, including a
        // non-number, the raw string is stored as the type.
        try {
            apnSettings.setApnType(ApnType.fromGeneratorCode(Integer.parseInt(apnType)).getApnType());
        } catch (final Exception e) {
            apnSettings.setApnType(apnType);
        }

        final String mvnoType = queue.poll();
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so a missing
        // or malformed MVNO type falls back to NONE.
        try {
            apnSettings.setMvnoType(MvnoTypeValue.fromEnumCode(Integer.parseInt(mvnoType)).getMvnoType());
        } catch (final NumberFormatException e) {
            apnSettings.setMvnoType(MvnoTypeValue.NONE.getMvnoType());
        }
        apnSettings.setMvnoValue(queue.poll());
        apnSettings.setDefault(QueueUtils.parseIntOrDefault(queue.poll(), 0) == DEFAULT_VALUE);

        apnSettings.setUser(queue.poll());
        apnSettings.setPassword(queue.poll());
        apnSettings.setServer(queue.poll());

        final String proxy = queue.poll();
        if (StringUtils.isNotEmpty(proxy)) {
            final ColonPair colonPair = new ColonPair(proxy);
            apnSettings.setProxy(colonPair.getType());
            apnSettings.setPort(colonPair.getValue());
        }

        apnSettings.setMmsProxy(queue.poll());

        final String mmsc = queue.poll();
        if (StringUtils.isNotEmpty(mmsc)) {
            final ColonPair colonPair = new ColonPair(mmsc);
            apnSettings.setMmscServer(colonPair.getType());
            apnSettings.setMmsPort(colonPair.getValue());
        }

        apnSettings.setAuthType(QueueUtils.parseIntOrDefault(queue.poll(), 0));

        apnSettings.setGuid("");
        apnSettings.setMdmId(-1L);

        LOGGER.debug("[ApnConfigCreator][create] Apn settings '{}'", apnSettings);

        return apnSettings;
    }

    private void deleteApn(final long apnId) {
        try {
            apnRepository.deleteApn(apnId);
        } catch (final ApnException e) {
            LOGGER.error("Failed to delete APN : {}", apnId);
        }
    }

    /**
     * Deletes only those recorded ids whose APN is still configured; a failed delete is logged and
     * skipped, and the cache is cleared either way, so no id is retried on a later run.
     */
    private void deleteStaleApns() {
        for (long apnId : apnIdCache.getIds()) {
            if (apnRepository.isApnConfigured(apnId)) {
                deleteApn(apnId);
            }
        }
        apnIdCache.clear();
    }

    @Override
    public void send(final Queue<String> queue, final TransientStore transientStore, final ActionListener listener, final EnrollmentEnvironment environment) {
        // Runs before the new APN is created, so APNs from earlier runs are replaced rather than
        // accumulated.
        deleteStaleApns();

        final ApnSettings apnSettings = createApnSettings(queue);
        boolean applied = false;
        try {
            apnApplier.validate(apnSettings);
            LOGGER.debug("[ApnProcessor][doApply] Creating '{}' APN settings", apnSettings.getApnName());
            final long apnId = apnRepository.addApn(apnSettings);
            // Only a positive id counts as success; the id is recorded so the next run deletes
            // this APN. A non-positive id reports nothing to the event log but still ends in the
            // listener error below.
            if (apnId > 0) {
                apnIdCache.addId(apnId);
                applied = true;
            }
        } catch (final Exception e) {
            reportFailure(messageProvider.getString(StringKey.FAILED_TO_APPLY_APN_CONFIG));
            LOGGER.error("[executeTask] Failed to apply APN config: {}", apnSettings, e);
        }
        if (applied) {
            reportSuccess(messageProvider.getString(StringKey.APN_SETTINGS_DONE_SUCCESSFULLY));
            listener.onSuccess();
            return;
        }
        listener.onError(FailureType.TEMPORARY, messageProvider.getString(StringKey.APN_KICKOFF_ERROR));
    }

    private static final class ColonPair {
        private final String type;
        private final String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        private ColonPair(String pair) {
            // split drops trailing empty parts and only the first two pieces are used: "a:b:c"
            // gives type "a" and value "b", and "host:" gives value "".
            final String[] parts = pair.split(":");
            type = parts[0];
            value = parts.length > 1 ? parts[1] : "";
        }
    }
}
