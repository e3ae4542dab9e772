/*
 * Mirrors a stored DisableCertificateManagement setting onto an injected BooleanSetting.
 * setFeatureState writes the value through unchanged and currentFeatureState reads it back from
 * the same object, so the reported state comes from that setting rather than from storage. No
 * default is passed, so the base class's default applies.
 */
package devicepolicy2;

import com.google.inject.Inject;

import certificate.BooleanSetting;
import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class DisableCertificateManagement extends SettingsBooleanFeature {

    private final BooleanSetting certificateManager;

    @Inject
    public DisableCertificateManagement(BooleanSetting certificateManager, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableCertificateManagement"));
        this.certificateManager = certificateManager;
    }

    @Override
    protected void setFeatureState(boolean enabled) throws FeatureControlException {
        certificateManager.setEnabled(enabled);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return certificateManager.isEnabled();
    }
}
