/*
 * Applies SupportedFeaturesModule unchanged under module id "supported-features" to managed
 * devices and organization-owned managed profiles on Android R and later with the Google detector
 * group.
 */
package device.snapshot;

import android.os.Build;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("supported-features")
public final class SupportedFeaturesApi30 extends SupportedFeaturesModule {}
