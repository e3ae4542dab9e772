/*
 * Keeps install progress for the priority configuration in one preference store: the active
 * configuration id, one install status per installable id, and a flag saying whether a failed
 * blocker was reported. The outer class forwards reads and writes to PriorityPrefsStorage. Its
 * eraseConfiguration also removes the configuration's records from the record store.
 */
package priority.install;

import com.google.inject.Inject;

import installation.InstallStatus;
import app.script.RecordStore;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.ArrayList;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PriorityConfigurationStorage {
    private static final String prefsName = "PriorityProfilePref";
    private static final String configurationIdKey = "ConfigurationId";
    private static final String failedBlockerKey = "FailedBlockerReportedStatus";
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private final RecordStore recordModeStorage;
    private final PriorityPrefsStorage prefsStorage;

    static {
        Logger log = LoggerFactory.getLogger(PriorityConfigurationStorage.class);
        Intrinsics.checkNotNullExpressionValue(log, "getLogger(...)");
        logger = log;
    }

    @Inject
    public PriorityConfigurationStorage(RecordStore recordModeStorage, PriorityPrefsStorage prefsStorage) {
        Intrinsics.checkNotNullParameter(recordModeStorage, "recordModeStorage");
        Intrinsics.checkNotNullParameter(prefsStorage, "prefsStorage");
        this.recordModeStorage = recordModeStorage;
        this.prefsStorage = prefsStorage;
    }

    /**
     * Deletes the record of each payload installable, then the record named by the group id, and
     * then every preference key, so the saved id, the statuses and the flag are all gone
     * afterwards. Package installables have no record to delete here.
     */
    public final void eraseConfiguration(InstallableGroup configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Iterable installables = configuration.getInstallables();
        ArrayList payloads = new ArrayList();

        for (Object installable : installables) {
            if (installable instanceof PayloadInstallable) {
                payloads.add(installable);
            }
        }

        for (Object payload : payloads) {
            this.recordModeStorage.deleteRecord(((PayloadInstallable) payload).getRecordId());
        }

        this.recordModeStorage.deleteRecord(configuration.getGroupId());
        this.prefsStorage.clear();
        logger.debug("Configuration {} and its related payload records were erased", configuration.getGroupId());
    }

    /**
     * Null when no id has been saved or after clear.
     */
    public final String getConfigurationId() {
        return this.prefsStorage.getConfigurationId();
    }

    public final void setConfigurationId(String configurationId) {
        this.prefsStorage.setConfigurationId(configurationId);
    }

    public final InstallStatus getStatus(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.prefsStorage.getStatus(id);
    }

    public final void setStatus(String id, InstallStatus status) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(status, "status");
        this.prefsStorage.setStatus(id, status);
    }

    public final boolean isFailedBlockerReported() {
        return this.prefsStorage.getFailedBlockerReported();
    }

    public final void setFailedBlockerReported(boolean reported) {
        this.prefsStorage.setFailedBlockerReported(reported);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Status keys are the raw installable ids, kept in the same store as the configuration id and
     * flag keys, so clear removes all of them together.
     */
    public static final class PriorityPrefsStorage {
        private PreferenceStore storage;

        @Inject
        public PriorityPrefsStorage(ValueLookup deviceStorageProvider) {
            Intrinsics.checkNotNullParameter(deviceStorageProvider, "deviceStorageProvider");
            PreferenceStore store = deviceStorageProvider.getStorage(PriorityConfigurationStorage.prefsName);
            Intrinsics.checkNotNullExpressionValue(store, "getStorage(...)");
            this.storage = store;
        }

        public final void setConfigurationId(String id) {
            this.storage.apply((new PreferenceEditor(false)).putString(PriorityConfigurationStorage.configurationIdKey, id));
        }

        public final String getConfigurationId() {
            return this.storage.getString(PriorityConfigurationStorage.configurationIdKey, null);
        }

        /**
         * Saves the enum ordinal rather than its name, so reordering the InstallStatus constants
         * changes what the stored values mean.
         */
        public final void setStatus(String id, InstallStatus status) {
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(status, "status");
            this.storage.apply((new PreferenceEditor(false)).putInt(id, status.ordinal()));
        }

        /**
         * Returns null both for an id never saved and for a stored ordinal outside the current
         * InstallStatus range.
         */
        public final InstallStatus getStatus(String id) {
            Intrinsics.checkNotNullParameter(id, "id");
            if (this.storage.contains(id)) {
                int savedOrdinal = this.storage.getInt(id, InstallStatus.UNDEFINED.ordinal());
                return ArraysKt.getOrNull(InstallStatus.values(), savedOrdinal);
            }

            return null;
        }

        public final void setFailedBlockerReported(boolean value) {
            this.storage.apply((new PreferenceEditor(false)).putBoolean(PriorityConfigurationStorage.failedBlockerKey, value));
        }

        /**
         * False until true is saved, and false again after clear.
         */
        public final boolean getFailedBlockerReported() {
            return this.storage.getBoolean(PriorityConfigurationStorage.failedBlockerKey, false);
        }

        /**
         * Removes the keys one at a time, each with its own apply.
         */
        public final void clear() {
            Iterable keys = this.storage.getAllKeys();
            Intrinsics.checkNotNullExpressionValue(keys, "getAllKeys(...)");

            for (String key : (Iterable<String>) keys) {
                this.storage.apply((new PreferenceEditor(false)).remove(key));
            }
        }
    }
}
