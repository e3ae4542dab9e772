/*
 * SAFE license storage built on the shared base with its own settings name and type. It defaults
 * unset flags to initial activation true and completed false, so a fresh device counts as on its
 * first activation.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.util2.ValueLookup;

import app.settings.SettingsStorage;

public class SamsungSafeElmLicenseStorage extends BaseSamsungElmLicenseStorage {
    private final static String LICENSE = "License";

    @Inject
    public SamsungSafeElmLicenseStorage(SettingsStorage settingsStorage, ValueLookup valueLookup) {
        super(settingsStorage, valueLookup, LICENSE, ElmLicenseType.SAFE);
    }

    @Override
    public boolean isInitialActivation() {
        return getStorage().getValue(isInitialActivation).getBoolean().or(Boolean.TRUE);
    }

    @Override
    public boolean isInitialActivationCompleted() {
        return getStorage().getValue(isInitialActivationCompleted).getBoolean().or(Boolean.FALSE);
    }
}
