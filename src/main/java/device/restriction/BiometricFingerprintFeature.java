/*
 * Enables or disables biometric authentication through the Knox password policy, using a stored
 * disable flag that is inverted on both write and read. Before changing the biometric setting, it
 * sets the admin's password quality through the platform DevicePolicyManager, using the injected
 * admin component. A SecurityException on write is only logged, while on read it becomes a
 * FeatureControlException.
 */
package device.restriction;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.google.inject.Inject;
import com.samsung.android.knox.devicesecurity.PasswordPolicy;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Set/Unset biometric fingerprint authentication.
 */
public class BiometricFingerprintFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(BiometricFingerprintFeature.class);

    private final PasswordPolicy passwordPolicy;
    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName adminComponent;

    @Inject
    public BiometricFingerprintFeature(final SettingsStorage profileSettings, final PasswordPolicy passwordPolicy,
                                       final DevicePolicyManager devicePolicyManager, @Admin ComponentName adminComponent
    ) {
        super(profileSettings, DeviceFeature.createKey("DisableBiometricFingerprintAuth"));
        this.passwordPolicy = passwordPolicy;
        this.devicePolicyManager = devicePolicyManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public void setFeatureState(boolean disable) throws FeatureControlException {
        try {

            // This quality call runs first and for both values of disable. It sits inside the same
            // try block, so if it throws a SecurityException the biometric call is skipped as
            // well.
            devicePolicyManager.setPasswordQuality(adminComponent,DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
            // The constant 1 is passed as the biometric selector both here and in the read in
            // currentFeatureState, so the two calls must stay in step.
            passwordPolicy.setBiometricAuthenticationEnabled(1, !disable);

        } catch (SecurityException e) {
            logger.warn("feature {} is not available","DisableBiometricFingerprintAuth",e);
        }
    }

    @Override
    public Boolean currentFeatureState() throws FeatureControlException {
        try {
            // Only SecurityException is caught; other runtime exceptions propagate unwrapped.
            return !passwordPolicy.isBiometricAuthenticationEnabled(1);
        } catch (SecurityException e) {
            logger.warn("Feature {} is not supported", "DisableBiometricFingerprintAuth");
            throw new FeatureControlException(e);
        }
    }
}
