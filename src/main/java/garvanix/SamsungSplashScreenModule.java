/*
 * Splash-screen module for the SAMSUNG_MDM4 and SAMSUNG_MDM401 groups that binds StartStoppable to
 * MultiWindowKioskRestrictions.
 */
package garvanix;

import com.google.inject.Singleton;

import lockdown.StartStoppable;
import lockdown.MultiWindowKioskRestrictions;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("splashscreen")
public class SamsungSplashScreenModule extends DefaultSplashScreenModule {
    @Override
    protected void configure() {
        // super is not called, because the parent's StartStoppable binding plus this one would be
        // a duplicate binding, which Guice rejects.
        bind(StartStoppable.class).to(MultiWindowKioskRestrictions.class).in(Singleton.class);
    }
}
