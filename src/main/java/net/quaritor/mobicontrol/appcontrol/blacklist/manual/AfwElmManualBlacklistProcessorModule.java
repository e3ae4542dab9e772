/*
 * Guice module, limited by its annotations to the listed managed modes, Samsung recipe groups and
 * version 21 and up. It wires the manual blacklist processors. The timer-polling processor serves
 * both the plain and the @Polling binding, and a separate Samsung package-disabling processor
 * serves the @SamsungPackageDisabling binding.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes({ DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE })
@RecipeGroup({ DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("manual-blacklist-processor")
public class AfwElmManualBlacklistProcessorModule extends AbstractModule {
    @Override
    protected void configure() {
        // Scoping the concrete class as a singleton makes the two linked bindings below resolve to
        // one shared instance.
        bind(AfwElmTimerPollingManualBlacklistProcessor.class).in(Singleton.class);
        bind(ManualBlacklistProcessor.class).to(AfwElmTimerPollingManualBlacklistProcessor.class);
        bind(ManualBlacklistProcessor.class).annotatedWith(Polling.class).to(AfwElmTimerPollingManualBlacklistProcessor.class);
        // The Samsung-disabling processor is its own singleton, separate from the polling one.
        bind(ManualBlacklistProcessor.class).annotatedWith(SamsungPackageDisabling.class).to(SamsungMdmV5PackageDisablingManualBlacklistProcessor.class).in(Singleton.class);
    }
}
