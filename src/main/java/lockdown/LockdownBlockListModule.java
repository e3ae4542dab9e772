/*
 * Block-list module for managed modes that extends the parent's lists. It allows two settings
 * screens, sound and draw-over-apps, and blocks one VR dashboard activity. Each override calls
 * super first, so the parent's entries stay and these are appended.
 */
package lockdown;

import java.util.List;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ModuleId("lockdown-block-list")
@ManagedModes
public class LockdownBlockListModule extends LockdownWhitelistModule {
    @Override
    protected void addAllowedActivities(List<String> allowedComponents) {
        super.addAllowedActivities(allowedComponents);

        allowedComponents.add("com.android.settings/.Settings$SoundSettingsActivity");
        allowedComponents.add("com.android.settings/.Settings$AppDrawOverlaySettingsActivity");
    }

    @Override
    protected void addBlockedPackages(List<String> blockedPackages) {
        super.addBlockedPackages(blockedPackages);

        blockedPackages.add("com.google.vr.vrcore/.modules.sysui.dashboard.DashboardActivity");
    }
}
