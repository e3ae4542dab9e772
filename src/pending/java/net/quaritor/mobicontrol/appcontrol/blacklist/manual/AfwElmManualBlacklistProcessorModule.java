package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import policy.Mdm;
import policy.Vendor;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes({ Mdm.AFW_COPE_MANAGED_DEVICE, Mdm.AFW_MANAGED_DEVICE })
@RecipeGroup({ Mdm.SAMSUNG_MDM5, Mdm.SAMSUNG_MDM55, Mdm.SAMSUNG_MDM57 })
@VersionRange(min = 21)
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("manual-blacklist-processor")
public class AfwElmManualBlacklistProcessorModule extends AbstractModule {
    @Override
    protected void configure() {
        // Binding the concrete class as a singleton makes the plain binding and the @Polling
        // binding resolve to one shared instance.
        bind(AfwElmTimerPollingManualBlacklistProcessor.class).in(Singleton.class);
        bind(ManualBlacklistProcessor.class).to(AfwElmTimerPollingManualBlacklistProcessor.class);
        bind(ManualBlacklistProcessor.class).annotatedWith(Polling.class).to(AfwElmTimerPollingManualBlacklistProcessor.class);
        // The Samsung package-disabling processor is a separate singleton, not the polling
        // instance.
        bind(ManualBlacklistProcessor.class).annotatedWith(SamsungPackageDisabling.class).to(SamsungMdmV5PackageDisablingManualBlacklistProcessor.class).in(Singleton.class);
    }
}
