/*
 * Two ways to control factory reset. The outer class hands the "DisableFactoryReset" key and the
 * "no_factory_reset" restriction name to RestrictionFeature along with a DevicePolicyManager
 * wrapper. The nested FactoryResetService stores the same key through SettingsBooleanFeature but
 * applies it through FactoryResetServiceClient, inverting between the stored disabled flag and the
 * client's enabled flag in both directions.
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import device.policy.DeviceDpmWrapper;
import devicepolicy2.RestrictionFeature;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import kotlin.jvm.internal.Intrinsics;

public class DisableFactoryResetFeature extends RestrictionFeature {

    @Inject
    public DisableFactoryResetFeature(SettingsStorage settingsStorage, DeviceDpmWrapper dpmWrapper) {
        super("DisableFactoryReset", "no_factory_reset", settingsStorage, dpmWrapper);
    }

    /**
     * Feature that allows toggling whether factory reset is available or not.
     */
    public static final class FactoryResetService extends SettingsBooleanFeature {
        private final FactoryResetServiceClient factoryResetService;

        @Inject
        public FactoryResetService(final FactoryResetServiceClient factoryResetService,
                                          final SettingsStorage settingsStorage) {
            super(settingsStorage, DeviceFeature.createKey("DisableFactoryReset"));

            // Java runs super first, so these checks come after settingsStorage has already been
            // passed up; a null argument throws a NullPointerException here.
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
            // true means reset is disabled, so a client reporting enabled yields false.
            return !factoryResetService.isFactoryResetEnabled();
        }
    }
}
