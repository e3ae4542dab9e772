/*
 * Variant of DisableUnknownSourcesFeature with the same key and processor, but it passes FALSE as
 * the default state instead of TRUE; stateBeforeApplied stays FALSE.
 */
package devicepolicy2;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.UnknownSourcesRestrictionProcessor;

import app.settings.SettingsStorage;

public class DisableUnknownSourcesDefaultFeature extends DisableUnknownSourcesFeature {

    @Inject
    public DisableUnknownSourcesDefaultFeature(SettingsStorage settingsStorage,
                                               UnknownSourcesRestrictionProcessor restrictionProcessor) {
        super(settingsStorage, restrictionProcessor, Boolean.FALSE, Boolean.FALSE);
    }
}
