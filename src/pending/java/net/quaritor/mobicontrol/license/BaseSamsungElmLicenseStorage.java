/*
 * Base storage for one ELM license type, keeping its state under a single section name. The
 * license key lives in a preference store resolved for that section. The state, flags and revoke
 * time live in settings storage, under keys built from the same name. Reads fall back to defaults
 * when nothing is stored, and setLicenseState also closes out the initial-activation flags when
 * the license becomes active.
 */
package net.quaritor.mobicontrol.license;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.Date;

public abstract class BaseSamsungElmLicenseStorage implements SamsungLicenseStorage {

    private final SettingsStorage storage;

    private final PreferenceStore preferences;

    private final String sectionName;
    private final ElmLicenseType elmLicenseType;

    protected final SettingsKey isInitialActivation;
    protected final SettingsKey isInitialActivationCompleted;
    private final SettingsKey licenseStateKey;
    private final SettingsKey isPendingSilentActivation;
    private final SettingsKey licenseNetworkFailure;
    private final SettingsKey revokeCheckKey;
    private final SettingsKey klatActivatedKey;

    /**
     * Constructor
     * @param storage                   Settings storage
     * @param valueLookup               Application settings values lookup
     * @param sectionName               Current license section name
     * @param licenseType               {@link ElmLicenseType}
     */
    protected BaseSamsungElmLicenseStorage(final SettingsStorage storage,
                                           final ValueLookup valueLookup,
                                           final String sectionName,
                                           final ElmLicenseType licenseType) {
        this.storage = storage;
        this.preferences = valueLookup.resolveDefault(sectionName);
        this.sectionName = sectionName;
        this.elmLicenseType = licenseType;

        // Every key shares sectionName, so license types with different sections do not collide,
        // and removeSection in clean() drops all of them at once. For a section S, the state is
        // stored at (S, "State").
        this.licenseStateKey = SettingsKey.of(sectionName, "State");
        this.isInitialActivation = SettingsKey.of(sectionName, "isInitialActivation");
        this.isInitialActivationCompleted = SettingsKey.of(sectionName, "isInitialActivationCompleted");
        this.isPendingSilentActivation = SettingsKey.of(sectionName, "isPendingActivation");
        this.licenseNetworkFailure = SettingsKey.of(sectionName, "hasNetworkFailed");
        this.revokeCheckKey = SettingsKey.of(sectionName, "RevokeCheckTime");
        this.klatActivatedKey = SettingsKey.of(sectionName, "KLATActivated");
    }

    /**
     * Private and reached only from setLicenseState. It marks the first activation as no longer in
     * progress and as completed.
     */
    private void initialActivationComplete() {
        storage.put(isInitialActivation, StorageValue.of(false));
        storage.put(isInitialActivationCompleted, StorageValue.of(true));
    }

    @Override
    public void clean() {
        // Applies an editor built with true to the preference side, unlike storeKey's false, and
        // then removes the whole settings section.
        preferences.apply(new PreferenceEditor(true));
        storage.removeSection(sectionName);
    }

    @Override
    public ElmLicenseType getElmLicenseType() {
        return elmLicenseType;
    }

    @Override
    public String getKey() {
        // The key is stored under the section name itself as its preference key, with an
        // empty-string fallback.
        return preferences.getString(sectionName, "");
    }

    @Override
    public LicenseState getLicenseState() {
        // With no stored value, 0 is passed to LicenseState.fromInt.
        return LicenseState.fromInt(storage.get(licenseStateKey).asInteger().or(0));
    }

    @Override
    public Date getRevokeTime() {
        // An unset revoke time reads as the epoch, Date(0).
        return storage.get(revokeCheckKey).asDate().or(new Date(0));
    }

    protected SettingsStorage getStorage() {
        return storage;
    }

    @Override
    public boolean isNetworkFailureFlagSet() {
        return storage.get(licenseNetworkFailure).asBoolean().or(false);
    }

    @Override
    public boolean isOfflineActivated() {
        // Offline activation counts only when the KLAT value decodes to ACTIVE; an unset value
        // reads as 0.
        return LicenseState.ACTIVE == LicenseState.fromInt(storage.get(klatActivatedKey).asInteger().or(0));
    }

    @Override
    public boolean isPendingSilentActivation() {
        return storage.get(isPendingSilentActivation).asBoolean().or(false);
    }

    @Override
    public void setLicenseState(final LicenseState licenseState) {
        // The initial-activation flags are updated before the state is written, and only for
        // ACTIVE; other states leave them unchanged.
        if (isInitialActivation() && licenseState == LicenseState.ACTIVE) {
            initialActivationComplete();
        }
        storage.put(licenseStateKey, StorageValue.of(licenseState.asInt()));
    }

    @Override
    public void setNetworkFailureFlag(final boolean hasFailed) {
        storage.put(licenseNetworkFailure, StorageValue.of(hasFailed));
    }

    @Override
    public void setPendingSilentActivation(final boolean pendingActivation) {
        storage.put(isPendingSilentActivation, StorageValue.of(pendingActivation));
    }

    @Override
    public void setRevokeTime(final long revokeTime) {
        // Takes milliseconds since the epoch and stores them as a Date, which getRevokeTime reads
        // back.
        storage.put(revokeCheckKey, StorageValue.of(new Date(revokeTime)));
    }

    @Override
    public void storeKey(final String key) {
        preferences.apply(new PreferenceEditor(false).putString(sectionName, key));
    }
}
