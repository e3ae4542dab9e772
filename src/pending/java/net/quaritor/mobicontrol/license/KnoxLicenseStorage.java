/*
 * Persists Knox license data: the license key lives in a preference store resolved under the
 * KnoxLicense name, and every other field lives in the KnoxLicense settings group. Getters supply
 * defaults when nothing is stored: state converted from 0, most flags false, and
 * isInitialActivation true. setLicenseState is the only place that ends the initial activation,
 * and clean wipes both stores together.
 */
package net.quaritor.mobicontrol.license;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.util2.ValueLookup;
import app.util2.PreferenceStore;
import app.util2.PreferenceEditor;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

public class KnoxLicenseStorage {

    /**
     * This one string is both the settings group name and the preference key under which the
     * license key is stored.
     */
    private static final String LICENSE = "KnoxLicense";
    private static final SettingsKey LICENSE_ID_KEY = SettingsKey.of(LICENSE, "Id");
    private static final SettingsKey LICENSE_STATE_KEY = SettingsKey.of(LICENSE, "State");
    private static final SettingsKey LICENSE_NETWORK_FAILURE = SettingsKey.of(LICENSE, "hasNetworkFailed");
    private static final SettingsKey IS_KPE_ACTIVATION = SettingsKey.of(LICENSE, "isKpeActivation");
    protected static final SettingsKey IS_INITIAL_ACTIVATION = SettingsKey.of(LICENSE, "isInitialActivation");
    protected static final SettingsKey IS_INITIAL_ACTIVATION_COMPLETED = SettingsKey.of(LICENSE, "isInitialActivationCompleted");
    protected static final SettingsKey IS_PENDING_SILENT_ACTIVATION = SettingsKey.of(LICENSE, "isPendingSilentActivation");
    private static final SettingsKey KLAT_ACTIVATED_KEY = SettingsKey.of(LICENSE, "KLATActivated");

    private final SettingsStorage storage;
    private final PreferenceStore preferences;

    @Inject
    public KnoxLicenseStorage(final SettingsStorage storage, final ValueLookup lookup) {
        this.storage = storage;
        preferences = lookup.resolveDefault(LICENSE);
    }

    public KnoxLicenseState getLicenseState() {
        return KnoxLicenseState.fromInt(storage.get(LICENSE_STATE_KEY)
                .asInteger()
                .or(0));
    }

    public void setLicenseState(final KnoxLicenseState licenseState) {
        // Writing ACTIVE while isInitialActivation is true flips it to false and sets
        // isInitialActivationCompleted. Example: on fresh storage, setLicenseState(ACTIVE) makes
        // later KPE failures use the subsequent-error codes.
        if (isInitialActivation() && licenseState == KnoxLicenseState.ACTIVE) {
            setInitialActivationCompleted();
        }

        storage.put(LICENSE_STATE_KEY, StorageValue.ofInt(licenseState.asInt()));
    }

    public void setLicenseId(final String licenceId) {
        storage.put(LICENSE_ID_KEY, StorageValue.ofString(licenceId));
    }

    public void deleteLicenseId() {
        storage.remove(LICENSE_ID_KEY);
    }

    public void clean() {
        // The key preferences and the whole settings group are cleared together, so afterwards
        // isInitialActivation reads its default of true again.
        preferences.apply(new PreferenceEditor(true));
        storage.clearGroup(LICENSE);
    }

    public String getKey() {
        // An empty string is the default when no key is stored; callers check for it with
        // StringUtils.isEmpty.
        return preferences.getString(LICENSE, "");
    }

    public void storeKey(final String licenceKey) {
        preferences.apply(new PreferenceEditor(false).putString(LICENSE, licenceKey));
    }

    public boolean isOfflineActivated() {
        // A missing value reads as 0. The method returns true only when the stored integer
        // converts to ACTIVE.
        final int state =  storage.get(KLAT_ACTIVATED_KEY)
                .asInteger()
                .or(0);
        return KnoxLicenseState.fromInt(state) == KnoxLicenseState.ACTIVE;
    }

    public boolean setPendingSilentActivation(final boolean isPending) {
        // Returns the result of the settings write.
        return storage.put(IS_PENDING_SILENT_ACTIVATION, StorageValue.ofBoolean(isPending));
    }

    public boolean isPendingSilentActivation() {
        return storage.get(IS_PENDING_SILENT_ACTIVATION)
                .asBoolean()
                .or(Boolean.FALSE);
    }

    public Optional<String> getLicenseId() {
       // Absent when no ID has been stored or after clean.
       return storage.get(LICENSE_ID_KEY)
               .asString();
    }

    public void setNetworkFailureFlag(final boolean isNetworkFailed) {
        storage.put(LICENSE_NETWORK_FAILURE, StorageValue.ofBoolean(isNetworkFailed));
    }

    public boolean isNetworkFailureFlagSet() {
        return storage.get(LICENSE_NETWORK_FAILURE)
                .asBoolean()
                .or(Boolean.FALSE);
    }

    public void setIsKpeActivation(final boolean isKpeActivation) {
        storage.put(IS_KPE_ACTIVATION, StorageValue.ofBoolean(isKpeActivation));
    }

    public boolean isInitialActivation() {
        // Defaults to true, so fresh or cleaned storage is treated as an initial activation until
        // ACTIVE is written.
        return storage.get(IS_INITIAL_ACTIVATION)
                .asBoolean()
                .or(Boolean.TRUE);
    }

    private void setInitialActivationCompleted() {
            // Called only from setLicenseState, and only on the first change to ACTIVE, so both
            // flags change together.
            storage.put(IS_INITIAL_ACTIVATION, StorageValue.ofBoolean(false));
            storage.put(IS_INITIAL_ACTIVATION_COMPLETED, StorageValue.ofBoolean(true));
    }

    public boolean isInitialActivationCompleted() {
        return storage.get(IS_INITIAL_ACTIVATION_COMPLETED)
                .asBoolean()
                .or(Boolean.FALSE);
    }

    public boolean isKpeActivation() {
        return storage.get(IS_KPE_ACTIVATION)
                .asBoolean()
                .or(Boolean.FALSE);
    }
}
