/*
 * Implements the DisableHomeKey setting over SettingsBooleanFeature using an injected
 * RestrictionPolicy. A true feature state means the home key is blocked. setFeatureState passes
 * the negated flag both to the log entry and to setHomeKeyState, and currentFeatureState returns
 * the negation of isHomeKeyEnabled.
 */
package app.featuredisable;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class HomeKeyRestriction extends SettingsBooleanFeature {

    private final RestrictionPolicy policy;

    @Inject
    public HomeKeyRestriction(SettingsStorage settingsStorage, RestrictionPolicy policy) {
        super(settingsStorage, DeviceFeature.createKey("DisableHomeKey"));
        this.policy = policy;
    }


    @Override
    protected void setFeatureState(boolean disabled) {
        LogRegistry.register(new LogEntry("DisableHomeKey",!disabled));
        policy.setHomeKeyState(!disabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !policy.isHomeKeyEnabled();
    }

}
