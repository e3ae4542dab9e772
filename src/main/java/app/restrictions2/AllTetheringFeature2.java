/*
 * Maps the "DisableAllTethering" setting onto the LG MDM tethering permission for the admin
 * component, where a true feature state means tethering is blocked. setFeatureState passes the
 * inverse to the manager's allow flag, and currentFeatureState negates that allow flag when
 * reading it back.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import app.logging.LogEntry;
import app.logging.LogRegistry;
import app.settings.SettingsStorage;

import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.featurecontrol.DeviceFeature;
import net.quaritor.mobicontrol.featurecontrol.SettingsBooleanFeature;

@Singleton
public class AllTetheringFeature2 extends SettingsBooleanFeature {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public AllTetheringFeature2(LGMDMManager galbeRiaManager,
                                @Admin ComponentName adminComponent,
                                SettingsStorage settingsStorage) {

        super(settingsStorage,
              DeviceFeature.createKey("DisableAllTethering"));

        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Logs the negated value, then passes the inverse to the manager. For example, enabled=true
     * logs false and calls setAllowTethering(admin, false).
     */
    @Override
    public void setFeatureState(boolean enabled) {
        LogRegistry.register(new LogEntry("DisableAllTethering", !enabled));
        galbeRiaManager.setAllowTethering(adminComponent, !enabled);
    }

    @Override
    public Boolean currentFeatureState() {
        return !galbeRiaManager.getAllowTethering(adminComponent);
    }
}
