/*
 * Backs the "DisableInstallationFromUnknownSources" setting with
 * UnknownSourcesRestrictionProcessor, which both applies the restriction for the current user and
 * reports whether it is applied.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;

import app.settings.SettingsStorage;

public class DisableUnknownSourcesFeature extends SettingsBooleanFeature {

    private final UnknownSourcesRestrictionProcessor restrictionProcessor;

    @Inject
    public DisableUnknownSourcesFeature(SettingsStorage settingsStorage,
                                        UnknownSourcesRestrictionProcessor restrictionProcessor) {
        // Injected path: the default state is TRUE and stateBeforeApplied is FALSE.
        this(settingsStorage, restrictionProcessor, Boolean.TRUE, Boolean.FALSE);
    }

    /**
     * Package-private so that subclasses in this package, such as the Default variant, can choose
     * both Boolean values.
     */
    DisableUnknownSourcesFeature(SettingsStorage settingsStorage,
                                        UnknownSourcesRestrictionProcessor restrictionProcessor,
                                        Boolean defaultState,
                                        Boolean stateBeforeApplied) {
        super(settingsStorage, DeviceFeature.createKey("DisableInstallationFromUnknownSources"),
                defaultState, stateBeforeApplied);
        this.restrictionProcessor = restrictionProcessor;
    }

    @Override
    protected void setFeatureState(boolean enable) throws FeatureControlException {
        // true applies the restriction for the current user and false removes it; no value is
        // stored here.
        if (enable) {
            restrictionProcessor.enableRestrictionForCurrentUser();
        } else {
            restrictionProcessor.disableRestrictionForCurrentUser();
        }
    }

    @Override
    public Boolean currentFeatureState() {
        return restrictionProcessor.isRestrictionAppliedForCurrentUser();
    }
}
