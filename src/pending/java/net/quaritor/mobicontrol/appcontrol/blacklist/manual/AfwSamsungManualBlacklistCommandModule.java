package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.Singleton;

import policy.Mdm;
import policy.Vendor;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes({ Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_MANAGED_DEVICE })
@RecipeGroup({ Mdm.SAMSUNG_MDM5, Mdm.SAMSUNG_MDM55, Mdm.SAMSUNG_MDM57 })
@VersionRange(min = 21)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("manual-blacklist-command")
public class AfwSamsungManualBlacklistCommandModule extends BaseBindingsModule {
	@Override
	protected final void configure() {
		// The script command "manualblacklist" resolves to one shared ManualBlacklistCommand.
		getScriptCommandBinder().addBinding("manualblacklist").to(ManualBlacklistCommand.class).in(Singleton.class);
		// On these devices the command handler is the AfwElm variant.
		bind(ManualBlacklistCommandHandler.class).to(AfwElmManualBlacklistCommandHandler.class).in(Singleton.class);
	}
}
