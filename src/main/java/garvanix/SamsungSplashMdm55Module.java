/*
 * Splash screen module for Samsung MDM 5.5 and 5.7 that binds StartStoppable to
 * EdgeScreenRestrictions as one shared instance.
 */
package garvanix;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

import lockdown.EdgeScreenRestrictions;
import lockdown.StartStoppable;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("splashscreen")
public class SamsungSplashMdm55Module extends SamsungSplashModule {

    @Override
    protected void configure() {
        // super.configure is not called, so the AirCommandFeature binding from SamsungSplashModule
        // is not made and this is the only StartStoppable binding from the module.
        bind(StartStoppable.class).to(EdgeScreenRestrictions.class).in(Singleton.class);
    }
}
