/*
 * Provides the same unknown-source contract as the other UnknownSourcesManager classes, backed by
 * LGMDMManager's unknown-source installation permission for the admin component. It is marked
 * @Singleton, so one instance is shared across injections.
 */
package app.restrictions2;

import android.content.ComponentName;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.LGMDMManager;

import net.quaritor.mobicontrol.admin.Admin;

import app.logging.LogEntry;
import app.logging.LogRegistry;

@Singleton
public class LgUnknownSourcesControl implements UnknownSourcesManager {

    private final LGMDMManager galbeRiaManager;
    private final ComponentName adminComponent;

    @Inject
    public LgUnknownSourcesControl(LGMDMManager galbeRiaManager,
                                   @Admin ComponentName adminComponent) {
        this.galbeRiaManager = galbeRiaManager;
        this.adminComponent = adminComponent;
    }

    /**
     * Records the negated flag before calling the manager. For example, disabled=true logs false
     * and sets allow to false.
     */
    @Override
    public void setAllowed(boolean disabled) {
        LogRegistry.register(new LogEntry("DisableUnknownSources", !disabled));
        galbeRiaManager.setAllowUnknownSourceInstallation(adminComponent, !disabled);
    }

    @Override
    public boolean isAllowed() {
        return !galbeRiaManager.getAllowUnknownSourceInstallation(adminComponent);
    }
}
