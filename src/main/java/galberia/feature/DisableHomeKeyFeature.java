/*
 * Disables the home key by inverting the stored flag into the LG manager's per-key allow setting
 * for HOME, and reading inverts the device's allow value back. Debug lines surround the device
 * call, so a log that has only the first line shows the call threw instead of returning.
 */
package galberia.feature;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisableHomeKeyFeature extends SettingsBooleanFeature {

    private static final Logger logger = LoggerFactory.getLogger(DisableHomeKeyFeature.class);
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableHomeKeyFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableHomeKey"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean status) throws FeatureControlException {
        // state is the allow value that is logged, and the call below computes the same value
        // again; for example, status true logs and sends false, which blocks the home key.
        boolean state = !status;
        logger.debug("About to call setAllowSpecificKey(deviceAdmin, KeyType.HOME, {})", state);
        galbeRiaManager.setAllowSpecificKey(adminComponent, LGMDMManager.KeyType.HOME, !status);
        logger.debug("Called setAllowSpecificKey(deviceAdmin, KeyType.HOME, {}) successfully", state);
    }

    @Override
    public Boolean currentFeatureState() {
        return !galbeRiaManager.getAllowSpecificKey(adminComponent, LGMDMManager.KeyType.HOME);
    }

}
