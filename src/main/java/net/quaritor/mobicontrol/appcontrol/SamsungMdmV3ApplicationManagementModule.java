/*
 * Guice module for Samsung MDM4 and MDM401 devices under "app-control". After the base bindings,
 * it binds application, whitelist, control and blacklist managers to Samsung singletons, using the
 * V2 control manager and the V3 blacklist manager. For starting applications it uses
 * DefaultApplicationStartManager.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("app-control")
public class SamsungMdmV3ApplicationManagementModule extends BaseSamsungApplicationControlModule {
	@Override
	protected void configure() {
		super.configure();

		// The concrete class is bound as a singleton, so this key and ApplicationManager share one
		// instance.
		bind(SamsungApplicationManager.class).in(Singleton.class);
		bind(ApplicationManager.class).to(SamsungApplicationManager.class).in(Singleton.class);
		bind(ApplicationWhitelistManager.class).to(Mdm21ApplicationWhitelistManager.class).in(Singleton.class);
		bind(ApplicationControlManager.class).to(SamsungMdmV2ApplicationControlManager.class).in(Singleton.class);
		bind(ApplicationBlackListManager.class).to(SamsungMdmV3ApplicationBlackListManager.class).in(Singleton.class);
	}

	@Override
	void configureApplicationStartStopManagers() {
		// These recipe groups get the default start manager, whereas the V5 module in
		// SamsungMdmV5ApplicationManagementModule uses SamsungMdmV5ApplicationStartManager.
		bind(ApplicationStartManager.class).to(DefaultApplicationStartManager.class).in(Singleton.class);
	}
}
