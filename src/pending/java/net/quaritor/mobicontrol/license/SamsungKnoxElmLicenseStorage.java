/*
 * License storage for the KNOX ELM type, kept under the "KnoxElmLicense" settings name. It never
 * treats an activation as initial, and it reads completion from the inherited completion key.
 */
package net.quaritor.mobicontrol.license;

import com.google.inject.Inject;

import app.util2.ValueLookup;

import app.settings.SettingsStorage;

public class SamsungKnoxElmLicenseStorage extends BaseSamsungElmLicenseStorage {
    private static final String LICENSE = "KnoxElmLicense";

    @Inject
    public SamsungKnoxElmLicenseStorage(SettingsStorage settingsStorage, ValueLookup valueLookup) {
        super(settingsStorage, valueLookup, LICENSE, ElmLicenseType.KNOX);
    }

    @Override
    public boolean isInitialActivation() {
        return false;
    }

    @Override
    public boolean isInitialActivationCompleted() {
        // An absent setting counts as not completed.
        return getStorage().getValue(isInitialActivationCompleted).asBoolean().or(false);
    }
}
