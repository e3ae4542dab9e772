/*
 * Blocks USB media transfer by sending the inverse of the stored "DisableUsbMediaPlayer" flag as
 * the LG manager's MTP allow value, with debug logs before and after the call. Reading inverts the
 * device's MTP allow flag back.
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

public class DisableUsbMediaPlayerFeature extends SettingsBooleanFeature {

    private static final Logger logger = LoggerFactory.getLogger(DisableUsbMediaPlayerFeature.class);
    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public DisableUsbMediaPlayerFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableUsbMediaPlayer"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(boolean status) throws FeatureControlException {
        // state is the value sent below; for example, status true logs and sends false, which
        // disallows MTP.
        boolean state = !status;
        logger.debug("About to call setAllowUSBMtp(deviceAdmin, {})", state);
        galbeRiaManager.setAllowUSBMtp(adminComponent, !status);
        logger.debug("Called setAllowUSBMtp(deviceAdmin, {}) successfully", state);
    }

    @Override
    public Boolean currentFeatureState() {
        return !galbeRiaManager.getAllowUSBMtp(adminComponent);
    }

}
