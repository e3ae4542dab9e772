package net.quaritor.mobicontrol.shield.activation;

import com.google.common.base.Optional;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * A settings-based license storage.
 */
public class BaseLicenseStorage {
    public static final String SHIELD_SECTION = "Shield";
    public static final String LICENSE_KEY_NAME = "license_key";
    public static final String LICENSE_STATE_NAME = "license_state";
    public static final String CHILD_LICENSE_NAME = "child_license_key";
    public static final String FAKE_CHILD_LICENSE = "fakeKey";

    protected final SettingsStorage storage;
    private final SettingsKey licenseState;
    private final SettingsKey licenseKey;
    private final SettingsKey childLicense;

    /**
     * Creates an instance of license storage.
     *
     * @param storage       the storage for keeping the license state
     * @param licenseKey    the key for the license in the storage
     * @param licenseState  the key for the license state in the storage
     * @param childLicense  the key in the storage for the license of a child
     */
    protected BaseLicenseStorage(SettingsStorage storage, SettingsKey licenseKey, SettingsKey licenseState,
                                 SettingsKey childLicense) {
        this.storage = storage;
        this.licenseState = licenseState;
        this.licenseKey = licenseKey;
        this.childLicense = childLicense;
    }

    /**
     * Removes the license key and the license state.
     */
    public synchronized void clean() {
        storage.remove(licenseKey);
        storage.remove(licenseState);
    }

    /**
     * Gets the license for a child.
     *
     * @return the license for a child
     */
    public Optional<String> getChildLicense() {
        return storage.getValue(childLicense)
                .asString();
    }

    /**
     * Gets the current license key.
     *
     * @return the license key from the settings
     */
    public synchronized Optional<String> getLicenseKey() {
        return storage.getValue(licenseKey)
                .asString();
    }

    /**
     * Gets the current state of the license.
     *
     * @return the current state of the license
     */
    public Optional<LicenseState> getState() {
        // A missing state is read as 0 before the lookup, so an absent entry and a stored 0 give
        // the same result.
        return LicenseState.of(storage.getValue(licenseState).asInteger().or(0));
    }

    /**
     * Checks if there is a license in the storage.
     *
     * @return {@code true} if the license exists
     */
    public boolean isLicenseAvailable() {
        // Only the key is checked; the stored state does not affect the result.
        return getLicenseKey().isPresent();
    }

    /**
     * Sets the new child license.
     *
     * @param licenseKey the new license for a child
     */
    public void setChildLicense(String licenseKey) {
        // A null key removes the entry instead of storing a null value.
        if (licenseKey == null) {
            storage.remove(childLicense);
        } else {
            storage.setValue(childLicense, StorageValue.ofString(licenseKey));
        }
    }

    /**
     * Sets the new license key in the settings.
     *
     * @param licenseKey the new license key
     */
    public synchronized void setLicenseKey(final String licenseKey) {
        storage.setValue(this.licenseKey, StorageValue.ofString(licenseKey));
    }

    /**
     * Sets the new state of the license.
     *
     * @param state the license state
     */
    public void setLicenseState(LicenseState state) {
        // Stores the numeric value of the state; getState maps it back through LicenseState.of.
        storage.setValue(licenseState, StorageValue.ofInt(state.getValue()));
    }

    /**
     * Removes the key from the storage.
     *
     * @param key the key to remove
     */
    public void wipe(SettingsKey key) {
        // Removes whatever key is passed in, not only the three this instance was built with.
        storage.remove(key);
    }
}
