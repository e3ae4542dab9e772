/*
 * Controls the Knox SPD auto security policy update mode, storing a flag named enable under the
 * key DisableEnforceSPD. A write sets two modes in a fixed sequence. A read maps the current mode
 * through isEnforcedMode and inverts the result. Write errors become FeatureControlException,
 * while read errors are logged and reported as false.
 */
package device.restriction;

import app.featurecontrol.FeatureControlException;

import com.google.inject.Inject;
import com.samsung.android.knox.restriction.SPDControlPolicy;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnforceSpdFeature extends SettingsBooleanFeature {
    private static final Logger logger = LoggerFactory.getLogger(EnforceSpdFeature.class);

    private final SPDControlPolicy spdControlPolicy;

    private static final boolean MODE_OFF = false;
    private static final boolean MODE_ON = true;

    @Inject
    public EnforceSpdFeature(final SPDControlPolicy spdControlPolicy, final SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableEnforceSPD"));
        this.spdControlPolicy = spdControlPolicy;
    }

    // Update modes 1 and 3 count as enforced.
    private static boolean isEnforcedMode(int mode) {
        return (mode == 1 || mode == 3);
    }

    @Override
    public void setFeatureState(boolean enable) throws FeatureControlException {
        try {
            // true writes 4 then 2; false writes 3 then 1. If the device keeps the last mode
            // written, a later read sees 2, which is not enforced and gives true, or 1, which is
            // enforced and gives false. Either way the read matches the flag that was set.
            if(enable) {
                spdControlPolicy.setAutoSecurityPolicyUpdateMode(4);
                spdControlPolicy.setAutoSecurityPolicyUpdateMode(2);
            } else {
                spdControlPolicy.setAutoSecurityPolicyUpdateMode(3);
                spdControlPolicy.setAutoSecurityPolicyUpdateMode(1);
            }

        } catch (SecurityException e) {
            // If the first call throws, the second never runs. The mode may then be left as it
            // was, or only the first write applied.
            logger.warn("Feature {} is not set, err:", "DisableEnforceSPD", e);
            throw new FeatureControlException(e);
        } catch (NoSuchMethodError e) {
            logger.warn("Feature {} is not supported", "DisableEnforceSPD");
            throw new FeatureControlException(e);
        }
    }

    @Override
    public Boolean currentFeatureState() {
        try {
            return !isEnforcedMode(spdControlPolicy.getAutoSecurityPolicyUpdateMode());
        } catch (SecurityException | NoSuchMethodError e) {
            logger.warn("Feature {} is not supported, err:", "DisableEnforceSPD", e);
            // Falling back to FALSE makes an unsupported device read the same as an enforced mode
            // would, instead of failing.
            return Boolean.FALSE;
        }
    }
}
