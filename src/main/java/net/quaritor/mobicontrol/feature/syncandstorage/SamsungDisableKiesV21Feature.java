package net.quaritor.mobicontrol.feature.syncandstorage;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.feature.BaseUSBMediaPlayerAvailabilityFeature;

import app.settings.SettingsStorage;

public class SamsungDisableKiesV21Feature extends BaseUSBMediaPlayerAvailabilityFeature {

    @Inject
    protected SamsungDisableKiesV21Feature(SettingsStorage settingsStorage, RestrictionPolicy policy) {
        super("DisableKies", settingsStorage, policy);
    }
}
