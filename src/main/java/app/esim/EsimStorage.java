/*
 * Persists eSIM state in the eSIM section of SettingsStorage under three keys: the activation code
 * of a single ongoing removal, the requested operations as a raw JSON string, and a serialized map
 * from activation code to subscription id. Every method is synchronized on this singleton, so the
 * read-modify-write updates of the map cannot interleave within the process. Write failures are
 * only logged and are never reported to the caller.
 */
package app.esim;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.KeyValueStore;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Singleton
public final class EsimStorage {
    private static final String SECTION = "eSIM";
    private static final String SUBSCRIPTIONS_NAME = "Subscriptions";
    private static final String REMOVAL_OPERATION_NAME = "RemovalOperation";
    private static final String REQUESTED_OPERATIONS_NAME = "RequestedOperations";
    public static final Companion Companion = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(EsimStorage.class);
    private static final SettingsKey SUBSCRIPTIONS_KEY = SettingsKey.forSectionAndKey(SECTION, SUBSCRIPTIONS_NAME);
    private static final SettingsKey REMOVAL_OPERATION_KEY = SettingsKey.forSectionAndKey(SECTION, REMOVAL_OPERATION_NAME);
    private static final SettingsKey REQUESTED_OPERATIONS_KEY = SettingsKey.forSectionAndKey(SECTION, REQUESTED_OPERATIONS_NAME);

    private final SettingsStorage storage;

    @Inject
    public EsimStorage(SettingsStorage storage) {
        Intrinsics.checkNotNullParameter(storage, "storage");
        this.storage = storage;
    }

    /**
     * Only one removal operation is kept: a new code overwrites any earlier one, which is logged
     * as a warning but not blocked.
     */
    public final synchronized void storeOngoingRemovalOperation(String activationCode) {
        Intrinsics.checkNotNullParameter(activationCode, "activationCode");
        String ongoingRemovalOperation = this.storage.getValue(REMOVAL_OPERATION_KEY).getString().orNull();
        if (ongoingRemovalOperation != null) {
            LOG.warn("Unexpected removal operation still in DB for activation code: {}", ongoingRemovalOperation);
        }
        if (!this.storage.setValue(REMOVAL_OPERATION_KEY, StorageValue.of(activationCode))) {
            LOG.error("Failed to store ongoing remove eSIM operation for activation code: " + activationCode);
        }
    }

    /**
     * The key is deleted only when a code is present; with nothing stored, the method just logs a
     * warning, so a repeated call does nothing more than log.
     */
    public final synchronized void deleteOngoingRemovalOperation() {
        String activationCode = this.storage.getValue(REMOVAL_OPERATION_KEY).getString().orNull();
        if (activationCode != null) {
            this.storage.deleteKey(REMOVAL_OPERATION_KEY);
            LOG.debug("Deleted ongoing remove eSIM operation for activation code: {}", activationCode);
        } else {
            LOG.warn("Trying to delete non-existent ongoing remove eSIM operation activation code");
        }
    }

    /**
     * Returns null when no removal operation is stored.
     */
    public final synchronized String getOngoingRemovalOperation() {
        return this.storage.getValue(REMOVAL_OPERATION_KEY).getString().orNull();
    }

    /**
     * The JSON is stored as given, without parsing or validation, and a later call replaces it.
     */
    public final synchronized void storeRequestedOperations(String eSimOperationsJson) {
        Intrinsics.checkNotNullParameter(eSimOperationsJson, "eSimOperationsJson");
        if (this.storage.setValue(REQUESTED_OPERATIONS_KEY, StorageValue.of(eSimOperationsJson))) {
            LOG.debug("Requested eSIM operations stored to DB");
        } else {
            LOG.error("Failed to store requested eSIM operations to DB");
        }
    }

    /**
     * Returns null when nothing has been stored, and after clearRequestedOperations.
     */
    public final synchronized String getRequestedOperations() {
        return this.storage.getValue(REQUESTED_OPERATIONS_KEY).getString().orNull();
    }

    public final synchronized void clearRequestedOperations() {
        this.storage.deleteKey(REQUESTED_OPERATIONS_KEY);
        LOG.debug("Cleared requested eSIM operations key in DB");
    }

    /**
     * Returns null in three cases: no map is stored, there is no entry for the code, or the
     * entry's value is not an Integer. For a stored map {A: 3}, "A" gives 3 and "B" gives null.
     */
    public final synchronized Integer getSubscriptionId(String activationCode) {
        Intrinsics.checkNotNullParameter(activationCode, "activationCode");
        String data = this.storage.getValue(SUBSCRIPTIONS_KEY).getString().orNull();
        Integer subscriptionId = null;
        if (data != null) {
            Object value = new KeyValueStore(data).getMap().get(activationCode);
            if (value instanceof Integer) {
                subscriptionId = (Integer) value;
            }
        }
        return subscriptionId;
    }

    /**
     * Falls back to an empty map when no data is stored or the parsed value is not a Map; the cast
     * does not check that keys are strings or that values are integers.
     */
    @SuppressWarnings("unchecked")
    public final synchronized Map<String, Integer> getSubscriptionMap() {
        String data = this.storage.getValue(SUBSCRIPTIONS_KEY).getString().orNull();
        if (data != null) {
            Object map = new KeyValueStore(data).getMap();
            if (map instanceof Map) {
                return (Map<String, Integer>) map;
            }
        }
        return MapsKt.emptyMap();
    }

    /**
     * Reads the whole map, adds the entry and writes the whole map back, starting from an empty
     * store when nothing is saved; with {A: 3} stored, storing B with 5 writes {A: 3, B: 5}.
     */
    public final synchronized void storeSubscriptionId(String activationCode, int subscriptionId) {
        Intrinsics.checkNotNullParameter(activationCode, "activationCode");
        String data = this.storage.getValue(SUBSCRIPTIONS_KEY).getString().orNull();
        KeyValueStore store = data != null ? new KeyValueStore(data) : new KeyValueStore();
        store.putInteger(activationCode, subscriptionId);
        if (this.storage.setValue(SUBSCRIPTIONS_KEY, StorageValue.of(store.toString()))) {
            LOG.debug("Stored subscription id: " + subscriptionId + " for activation code: " + activationCode);
        } else {
            LOG.error("Failed to store subscription id: " + subscriptionId + " for activation code: " + activationCode);
        }
    }

    /**
     * With nothing stored this does nothing; otherwise the map is written back even when the code
     * was not in it.
     */
    public final synchronized void removeActivationCode(String activationCode) {
        Intrinsics.checkNotNullParameter(activationCode, "activationCode");
        String data = this.storage.getValue(SUBSCRIPTIONS_KEY).getString().orNull();
        if (data != null) {
            KeyValueStore store = new KeyValueStore(data);
            store.remove(activationCode);
            if (this.storage.setValue(SUBSCRIPTIONS_KEY, StorageValue.of(store.toString()))) {
                LOG.debug("Activation code: {} deleted from the stored subscriptions", activationCode);
            } else {
                LOG.error("Failed to remove activation code: " + activationCode);
            }
        }
    }

    /**
     * Exposes the three settings keys so that other code can address the same entries.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final SettingsKey getSUBSCRIPTIONS_KEY() {
            return EsimStorage.SUBSCRIPTIONS_KEY;
        }

        public final SettingsKey getREMOVAL_OPERATION_KEY() {
            return EsimStorage.REMOVAL_OPERATION_KEY;
        }

        public final SettingsKey getREQUESTED_OPERATIONS_KEY() {
            return EsimStorage.REQUESTED_OPERATIONS_KEY;
        }
    }
}
