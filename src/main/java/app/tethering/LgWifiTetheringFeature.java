/*
 * Wi-Fi tethering restriction stored under the DisableWifiTethering key. It enforces and reads its
 * state through the hotspot permission that LGMDMManager holds for the admin component. The
 * feature boolean means restriction on, so it is inverted both when written and when read.
 */
package app.tethering;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

import app.featurecontrol.FeatureControlException;
import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

/**
 * {@link LgWifiTetheringFeature} implements Wi-Fi tethering restrictions on LG devices.
 */
public class LgWifiTetheringFeature extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgWifiTetheringFeature(final LGMDMManager galbeRiaManager,
                                  @Admin final ComponentName adminComponent,
                                  final SettingsStorage store) {
        super(store, DeviceFeature.createKey("DisableWifiTethering"));
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    protected void setFeatureState(final boolean isEnabled) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableWifiTethering", !isEnabled));
        // A restriction that is on (true) disallows the hotspot, so true becomes
        // setAllowHotspot(admin, false).
        galbeRiaManager.setAllowHotspot(adminComponent, !isEnabled);
    }

    @Override
    public Boolean currentFeatureState() {
        // Read from the manager rather than a field, so the reported state follows the device even
        // if it was changed elsewhere; an allowed hotspot reads as false.
        return !galbeRiaManager.getAllowHotspot(adminComponent);
    }
}
