/*
 * A DisableUsbDebuggingFeature that uses the parent-profile restriction controller and never
 * reports a manual override.
 */
package app.featurecontrol;

import javax.inject.Inject;

import app.settings.SettingsStorage;
import app.util2.Toggleable;
import net.quaritor.mobicontrol.core.ParentProfile;

public final class FeatureControlSetting extends DisableUsbDebuggingFeature {
    @Inject
    public FeatureControlSetting(
            final SettingsStorage settingsStorage,
            @ParentProfile final RestrictionController deviceFeatureControlManager,
            final Toggleable debuggabilityManager
    ) {
        super(settingsStorage, deviceFeatureControlManager, debuggabilityManager);
    }

    /**
     * Returns null on every call, so no manual override value is ever supplied to the base class.
     */
    @Override
    protected Integer readManualOverride() {
        return null;
    }
}
