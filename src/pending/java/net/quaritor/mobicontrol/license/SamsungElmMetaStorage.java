/*
 * Persists which ELM license type is active and which is pending, as type names under the two keys
 * in the "ElmMeta" settings section. If either key is absent, the getter reads it as SAFE, so
 * clearPending makes getPending return SAFE. Both setters refuse AUTO, so AUTO is never written.
 * SamsungLicenseManager reads the pending type to choose which license storage receives a new key.
 */
package net.quaritor.mobicontrol.license;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.Preconditions2;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

/**
 * Stores Samsung ELM license meta data.
 */
public class SamsungElmMetaStorage {

    private static final String SECTION = "ElmMeta";

    private static final SettingsKey ACTIVE_KEY = SettingsKey.of(SECTION, "Active");
    private static final SettingsKey PENDING_KEY = SettingsKey.of(SECTION, "Pending");

    private final SettingsStorage storage;

    @Inject
    public SamsungElmMetaStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    public void clearPending() {
        storage.deleteKey(PENDING_KEY);
    }

    /**
     * The stored name goes back through ElmLicenseType.findByName. With no stored value the type
     * falls back to SAFE.
     */
    public ElmLicenseType getActive() {
        Optional<String> value = storage.getValue(ACTIVE_KEY).asString();
        if (value.isPresent()) {
            return ElmLicenseType.findByName(value.get());
        }

        return ElmLicenseType.SAFE;
    }

    public ElmLicenseType getPending() {
        Optional<String> value = storage.getValue(PENDING_KEY).asString();
        if (value.isPresent()) {
            return ElmLicenseType.findByName(value.get());
        }

        return ElmLicenseType.SAFE;
    }

    /**
     * checkArgument rejects AUTO before anything is written, so a rejected call leaves the old
     * value in place.
     */
    public void setActive(final ElmLicenseType type) {
        Preconditions2.checkArgument(type != ElmLicenseType.AUTO, "Auto type cannot be stored");
        storage.setValue(ACTIVE_KEY, StorageValue.of(type.getName()));
    }

    public void setPending(final ElmLicenseType type) {
        Preconditions2.checkArgument(type != ElmLicenseType.AUTO, "Auto type cannot be stored");
        storage.setValue(PENDING_KEY, StorageValue.of(type.getName()));
    }

}
