/*
 * Controls the device-wide restriction on installing from unknown sources. It does not keep its
 * own flag; both setting and reading go straight to UnknownSourcesRestrictionProcessor under the
 * key "DisableInstallationFromUnknownSourcesPersonal".
 */
package app.featurecontrol;

import com.google.inject.Inject;

import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class UnknownSourcesFeature extends SettingsBooleanFeature {
    private final UnknownSourcesRestrictionProcessor processor;

    @Inject
    public UnknownSourcesFeature(final SettingsStorage settingsStorage,
                                 final UnknownSourcesRestrictionProcessor processor) {
        super(settingsStorage, DeviceFeature.createKey("DisableInstallationFromUnknownSourcesPersonal"), true, false);
        this.processor = processor;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        if (enabled) {
            processor.enableRestrictionForDevice();
        } else {
            processor.disableRestrictionForDevice();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return processor.isRestrictionAppliedForDevice();
    }
}
