/*
 * Passes the mock-location allow flag to the LG manager for the admin component without inverting
 * it and without an admin check. The log entry is named for disabling but records the allow value
 * as given, so true in that entry means mock locations are allowed.
 */
package galberia.feature;

import android.content.ComponentName;

import com.lge.mdm.LGMDMManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

import app.featurecontrol.FeatureControlException;
import app.featurecontrol.MockLocationSetting;
import app.logging.LogEntry;
import app.logging.LogRegistry;

public class LgMockLocationFeature implements MockLocationSetting {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgMockLocationFeature(LGMDMManager galbeRiaManager, @Admin ComponentName adminComponent) {
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    @Override
    public boolean isMockLocationsEnabled() throws FeatureControlException {
        return galbeRiaManager.getAllowMockLocation(adminComponent);
    }

    @Override
    public void setMockLocationsEnabled(boolean status) throws FeatureControlException {
        LogRegistry.register(new LogEntry("DisableMockLocations", status));
        galbeRiaManager.setAllowMockLocation(adminComponent, status);
    }
}
