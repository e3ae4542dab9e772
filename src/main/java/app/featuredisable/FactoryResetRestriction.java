/*
 * Implements the DisableFactoryReset setting on top of SettingsBooleanFeature and forwards changes
 * to an injected FactoryResetPolicy. A true feature state means factory reset is blocked. Writes
 * therefore negate the flag before logging it and calling setFactoryResetEnabled, and reads return
 * the negation of isFactoryResetEnabled.
 */
package app.featuredisable;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class FactoryResetRestriction extends SettingsBooleanFeature {

    private final FactoryResetPolicy factoryResetPolicy;

    @Inject
    public FactoryResetRestriction(FactoryResetPolicy factoryResetPolicy, SettingsStorage settingsStorage) {
       super(settingsStorage, DeviceFeature.createKey("DisableFactoryReset"));
       this.factoryResetPolicy = factoryResetPolicy;
    }


    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableFactoryReset", !enabled));
        this.factoryResetPolicy.setFactoryResetEnabled(!enabled);
    }


    @Override
    public Boolean currentFeatureState() {
        return !factoryResetPolicy.isFactoryResetEnabled();
    }

}
