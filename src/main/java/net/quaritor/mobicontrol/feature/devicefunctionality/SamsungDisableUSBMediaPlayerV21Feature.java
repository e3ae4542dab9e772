package net.quaritor.mobicontrol.feature.devicefunctionality;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import net.quaritor.mobicontrol.feature.BaseUSBMediaPlayerAvailabilityFeature;

import app.settings.SettingsStorage;

public class SamsungDisableUSBMediaPlayerV21Feature extends BaseUSBMediaPlayerAvailabilityFeature {

    @Inject
    protected SamsungDisableUSBMediaPlayerV21Feature(SettingsStorage settingsStorage, RestrictionPolicy policy) {
        super("DisableUsbMediaPlayer", settingsStorage, policy);
    }
}
