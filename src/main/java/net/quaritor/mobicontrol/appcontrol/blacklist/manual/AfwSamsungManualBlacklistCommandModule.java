/*
 * Guice module for the same device scope as the processor module. It registers the
 * "manualblacklist" script command as a singleton and binds its handler to the AFW ELM
 * implementation.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes({ DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE })
@RecipeGroup({ DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("manual-blacklist-command")
public class AfwSamsungManualBlacklistCommandModule extends BaseBindingsModule {
	@Override
	protected final void configure() {
		// Adds an entry to the script command map binder under the key "manualblacklist".
		getScriptCommandBinder().addBinding("manualblacklist").to(ManualBlacklistCommand.class).in(Singleton.class);
		bind(ManualBlacklistCommandHandler.class).to(AfwElmManualBlacklistCommandHandler.class).in(Singleton.class);
	}
}
