package app.featurecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import app.settings.SettingsStorage;
import kotlin.jvm.internal.Intrinsics;

/**
 * Feature that allows toggling whether factory reset is available or not.
 */
public final class DisableFactoryResetFeature extends SettingsBooleanFeature {
    private final FactoryResetServiceClient factoryResetService;

    @Inject
    public DisableFactoryResetFeature(final FactoryResetServiceClient factoryResetService,
                                      final SettingsStorage settingsStorage) {
        // The stored boolean is the disabled state, not the enabled state.
        super(settingsStorage, DeviceFeature.createKey("DisableFactoryReset"));

        Intrinsics.checkNotNullParameter(factoryResetService, "factoryResetService");
        Intrinsics.checkNotNullParameter(settingsStorage, "settingsStorage");

        this.factoryResetService = factoryResetService;
    }

    @Override
    public void setFeatureState(final boolean disabled) {
        // The service takes an "enabled" flag, so the disabled state is inverted
        factoryResetService.setFactoryResetEnabled(!disabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Inverts the service flag, so true means factory reset is blocked, matching what
        // setFeatureState receives.
        return !factoryResetService.isFactoryResetEnabled();
    }
}
