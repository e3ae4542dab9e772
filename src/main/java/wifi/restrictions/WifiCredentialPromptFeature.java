/*
 * Maps the DisableWifiPromptForCredentials device feature onto the Knox WifiPolicy
 * prompt-credentials flag. It inverts in both directions, so an enabled feature means prompting is
 * off.
 */
package wifi.restrictions;

import com.google.inject.Inject;
import com.samsung.android.knox.net.wifi.WifiPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class WifiCredentialPromptFeature extends SettingsBooleanFeature {

    private final WifiPolicy wifiPolicy;
    
    @Inject
    public WifiCredentialPromptFeature(SettingsStorage settingsStorage, WifiPolicy wifiPolicy) {
        super(settingsStorage, DeviceFeature.createKey("DisableWifiPromptForCredentials"));
        this.wifiPolicy = wifiPolicy;
    }

    @Override
    protected void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableWifiPromptForCredentials", !enabled));
        // True turns prompting off and false turns it back on; the log entry records the same
        // inverted value.
        wifiPolicy.setPromptCredentialsEnabled(!enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !wifiPolicy.getPromptCredentialsEnabled();
    }
    
}
