/*
 * Makes WindowCreationToggle resolve to one shared WindowCreationPolicy. Because configure is
 * final and only calls bindWindowCreationPolicy, a subclass can change the binding only by
 * overriding that method.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({
    DeviceModel2.AFW_MANAGED_DEVICE,
    DeviceModel2.AFW_COPE_MANAGED_DEVICE
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "disable-window-creation")
public class WindowCreationModule extends AbstractModule {

    protected void bindWindowCreationPolicy() {
        bind(WindowCreationToggle.class).to(WindowCreationPolicy.class).in(Singleton.class);
    }

    @Override
    protected final void configure() {
        bindWindowCreationPolicy();
    }
}
