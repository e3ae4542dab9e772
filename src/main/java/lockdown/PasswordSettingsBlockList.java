/*
 * Block list module that, after its parent's entries, adds three Settings activities for choosing
 * and confirming a lock password to the allowed activity list. Its annotations limit it to the
 * listed managed modes, the recipe group and Android O or later.
 */
package lockdown;

import android.os.Build;

import java.util.List;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

/**
 * Module that provides password settings activities for the lockdown block list.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O)
@ModuleId("lockdown-block-list")
public class PasswordSettingsBlockList extends LockdownBlockListModule {

    @Override
    protected void addAllowedActivities(List<String> allowedActivities) {
        // The parent's entries go in first, and this override only appends to them.
        super.addAllowedActivities(allowedActivities);
        allowedActivities.add("com.android.settings/.password.ChooseLockGeneric");
        allowedActivities.add("com.android.settings/.password.ChooseLockPassword");
        allowedActivities.add("com.android.settings/.password.ConfirmLockPassword$InternalActivity");
    }
}
