/*
 * Implements the DisableNFC setting over SettingsBooleanFeature using the android.app.enterprise
 * RestrictionPolicy. A true feature state means NFC is off. setFeatureState passes the negated
 * flag to setEnableNFC and to the log entry, and currentFeatureState returns the negation of
 * isNFCEnabled.
 */
package app.featuredisable;

import android.app.enterprise.RestrictionPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class NfcRestriction extends SettingsBooleanFeature {

    private final RestrictionPolicy policy;

    @Inject
    public NfcRestriction(SettingsStorage settingsStorage, RestrictionPolicy policy) {
        super(settingsStorage, DeviceFeature.createKey("DisableNFC"));
        this.policy = policy;
    }


    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableNFC", !enabled));
        policy.setEnableNFC(!enabled);
    }


    @Override
    public Boolean currentFeatureState() {
      return !policy.isNFCEnabled();
    }

}
