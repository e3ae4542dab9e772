/*
 * Guice module for Samsung MDM5, MDM55 and MDM57 devices under "app-control". After the base
 * bindings, it binds application, whitelist, control and blacklist managers to singletons. It uses
 * the V5 control manager and a Samsung-specific start manager, and shares the other bindings with
 * the V3 module.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("app-control")
public class SamsungMdmV5ApplicationManagementModule extends BaseSamsungApplicationControlModule {
    @Override
    protected void configure() {
        super.configure();

        bind(SamsungApplicationManager.class).in(Singleton.class);
        bind(ApplicationManager.class).to(SamsungApplicationManager.class).in(Singleton.class);
        bind(ApplicationWhitelistManager.class).to(Mdm21ApplicationWhitelistManager.class).in(Singleton.class);
        // The V5 control manager adds manual-blacklist checks and component-level enable and
        // disable.
        bind(ApplicationControlManager.class).to(SamsungMdmV5ApplicationControlManager.class).in(Singleton.class);
        bind(ApplicationBlackListManager.class).to(SamsungMdmV3ApplicationBlackListManager.class).in(Singleton.class);
    }

    @Override
    void configureApplicationStartStopManagers() {
        // Binds the start manager that routes packages on the prevent-start list through the Knox
        // startApp call.
        bind(ApplicationStartManager.class).to(SamsungMdmV5ApplicationStartManager.class).in(Singleton.class);
    }
}
