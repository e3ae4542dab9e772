/*
 * Implements the same DisableNFC settings key as a SettingsBooleanFeature, but through NfcPolicy,
 * by locking whether the NFC state may be changed. The current feature state is
 * isNFCStateChangeAllowed negated.
 */
package app.featuredisable;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import com.google.inject.Inject;
import com.samsung.android.knox.nfc.NfcPolicy;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class NfcStateRestriction extends SettingsBooleanFeature {

    private final NfcPolicy nfcPolicy;

    @Inject
    public NfcStateRestriction(SettingsStorage settingsStorage, NfcPolicy nfcPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableNFC"));
        this.nfcPolicy = nfcPolicy;
    }


    @Override
    protected void setFeatureState(boolean disabled) {
        LogRegistry.register(new LogEntry("DisableNFC", !disabled));

        // NFC is stopped first, while state changes are still allowed. Clearing the restriction
        // only lifts the lock and never restarts NFC.
        if(disabled){
            nfcPolicy.startNFC(false);
        }

        nfcPolicy.allowNFCStateChange(!disabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !nfcPolicy.isNFCStateChangeAllowed();
    }

}
