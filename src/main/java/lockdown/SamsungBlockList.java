/*
 * Adds the Sound settings activity to the allowed activities built by the Samsung lockdown parent,
 * for the models in its RecipeGroup with a VersionRange minimum of LOLLIPOP.
 */
package lockdown;

import android.os.Build;

import java.util.List;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup({Vendor2.SAMSUNG, Vendor2.GOOGLE})
@ModuleId("lockdown-block-list")
public class SamsungBlockList extends SamsungLockdownBlockList {
    @Override
    protected void addAllowedActivities(final List<String> allowedActivities) {
        // The parent's entries come first, so the Sound settings entry is appended after them.
        super.addAllowedActivities(allowedActivities);
        allowedActivities.add("com.android.settings/.Settings$SoundSettingsActivity");  // Sound settings
    }
}
