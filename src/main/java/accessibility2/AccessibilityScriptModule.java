/*
 * Registers the script command name enforce_rcaccessibility with the script command binder so that
 * it resolves to EnforceRcAccessibilityCommand. The class annotations tie the module to a
 * managed-device recipe group, a minimum API level of Android N and a Google detector group.
 */
package accessibility2;

import android.os.Build;

import app.modules.ActionLaunchModule;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import appops.accessibility.EnforceRcAccessibilityCommand;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("accessibility")
public class AccessibilityScriptModule extends ActionLaunchModule {
    @Override
    protected void configure() {
        getScriptCommandBinder()
                .addBinding("enforce_rcaccessibility").to(EnforceRcAccessibilityCommand.class);
    }
}
