/*
 * Guice module for mobile-settings that backs MobileDataController with the telephony controller.
 */
package mobiledata2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.agent2.ToggleControl;

import app.modules.ModuleMarker;
import app.modules.ModuleId;

@ModuleMarker
@ModuleId("mobile-settings")
public class MobileDataModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(MobileDataController.class).to(TelephonyMobileDataController.class)
                .in(Singleton.class);

        // This is app.agent2.MobileDataController, not the interface in this package;
        // TelephonyMobileDataController receives it as its fallback.
        bind(ToggleControl.class).to(app.agent2.MobileDataController.class);
    }
}
