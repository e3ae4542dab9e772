/*
 * Sets the Knox certificate policy's non-trusted app install block. The disable flag is passed
 * straight to setNonTrustedAppInstallBlock, and the read returns isNonTrustedAppInstallBlocked
 * directly, so neither direction inverts.
 */
package device.restriction;

import com.google.inject.Inject;
import com.samsung.android.knox.keystore.CertificatePolicy;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

/**
 * Controls NonTrustedAppInstall feature restrictions.
 */
public class NonTrustedAppInstallFeature extends SettingsBooleanFeature {
    private final CertificatePolicy certificatePolicy;

    @Inject
    public NonTrustedAppInstallFeature(final SettingsStorage profileSettings, final CertificatePolicy certificatePolicy) {
        super(profileSettings,DeviceFeature.createKey("DisableNonTrustedAppInstallation"));
        this.certificatePolicy = certificatePolicy;
    }

    @Override
    protected void setFeatureState(boolean disable) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableNonTrustedAppInstallation", !disable));
        // The log entry records !disable, the allowed value, whereas the policy receives disable.
        // The call's outcome and any exception are not handled here.
        certificatePolicy.setNonTrustedAppInstallBlock(disable);
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        return certificatePolicy.isNonTrustedAppInstallBlocked();
    }
}
