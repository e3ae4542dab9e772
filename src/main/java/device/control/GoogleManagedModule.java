/*
 * Managed-device module that reuses the profile module's bindings and then calls bindSingletons,
 * an empty hook a subclass can override to add singletons after the inherited bindings.
 */
package device.control;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import com.google.inject.Singleton;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = 21)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("device")
public class GoogleManagedModule extends AfwProfileModule {

    protected void bindSingletons() {
    }

    @Override
    protected void configure() {
        super.configure();
        bindSingletons();
    }
}
