/*
 * Passes the DisableGpsStateChange setting to LGMDMManager, which turns GPS on or off for the
 * admin component. Unlike the Knox-backed features, it reports its state from the base class's
 * shouldFeatureBeEnabled instead of reading the device back.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

public class GpsStateFeature extends SettingsBooleanFeature {
    private final LGMDMManager mGALBERIAManager;
    private final ComponentName admin;

    @Inject
    public GpsStateFeature(LGMDMManager galberiaManager, @Admin ComponentName admin, SettingsStorage settingsStorage) {
        super(settingsStorage, DeviceFeature.createKey("DisableGpsStateChange"));
        mGALBERIAManager = galberiaManager;
        this.admin = admin;
    }

    /**
     * Set GPS state restriction
     */
    @Override
    public void setFeatureState(boolean state) {
        // State true passes false and switches GPS off; state false switches it on. No LogRegistry
        // entry is made here.
        mGALBERIAManager.turnOnOffGPS(this.admin, !state);
    }

    /**
     * Get GPS state restriction.
     *
     * @return {@code true} if GPS state restriction is enabled.
     */
    @Override
    public Boolean currentFeatureState() {
        return shouldFeatureBeEnabled();
    }
}
