/*
 * Typed access to three SettingsStorage keys. The getters return Optional values, so each caller
 * chooses how to treat absence, and clear removes all three keys at once.
 */
package jalrorel.status;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.common.base.Optional;
import com.google.inject.Inject;

/**
 * Stores the corp id, enrollment status code and target version, all under the "Jalrorel" namespace.
 */
public class JalrorelSettings {
    private static final String NAMESPACE = "Jalrorel";
    /**
     * FotaStatusHandler treats a target version equal to this, ignoring case, as matching any
     * build.
     */
    public static final String LATEST_VERSION = "latest";

    private static final SettingsKey CORP_ID_KEY = SettingsKey.of(NAMESPACE, "corpId");
    private static final SettingsKey STATUS_KEY = SettingsKey.of(NAMESPACE, "status");
    private static final SettingsKey TARGET_VERSION_KEY = SettingsKey.of(NAMESPACE, "targetVersion");

    private final SettingsStorage storage;

    @Inject
    public JalrorelSettings(final SettingsStorage settingsStorage) {
        storage = settingsStorage;
    }


    public void clear() {
        storage.remove(CORP_ID_KEY);
        storage.remove(STATUS_KEY);
        storage.remove(TARGET_VERSION_KEY);
    }

    public Optional<String> getCorpId() {
        return storage.get(CORP_ID_KEY).asString();
    }

    public Optional<Integer> getStatus() {
        return storage.get(STATUS_KEY).asInteger();
    }

    public Optional<String> getTargetVersion() {
        return storage.get(TARGET_VERSION_KEY).asString();
    }

    /**
     * The argument is stored under the corpId key. getCorpId and the reporter's stored-corp-id
     * path read it back from there.
     */
    public void setCorpId(final String deviceId) {
        storage.put(CORP_ID_KEY, StorageValue.of(deviceId));
    }

    /**
     * Holds an EnrollmentState code, such as 0 for PROCESSING or 1 for ENROLLED. Any int is
     * accepted, and unlisted values match neither check in the handler or the reporter.
     */
    public void setStatus(final int status) {
        storage.put(STATUS_KEY, StorageValue.of(status));
    }

    public void setTargetVersion(final String version) {
        storage.put(TARGET_VERSION_KEY, StorageValue.of(version));
    }
}
