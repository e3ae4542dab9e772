/*
 * Registers three singleton Guice bindings of ManualBlacklistProcessor for Samsung devices, and
 * the class annotations limit it to the listed Samsung MDM models on Lollipop or later. Callers
 * that inject a plain processor get the unqualified binding. The Polling and
 * SamsungPackageDisabling qualifiers select the timer-polling and package-disabling
 * implementations.
 */
package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Guice module that provides all necessary bindings for Samsung feature (Polling, package disabling).
 * Bindings will be registered only for Samsung MDM 5, 5.5 and 5.7
 */
@RecipeGroup({DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("manual-blacklist-processor")
public class SamsungMdmV5ManualBlacklistProcessorModule extends AbstractModule {
    @Override
    protected void configure() {
        // Singleton scope gives each binding key one instance that the whole injector shares.
        bind(ManualBlacklistProcessor.class).to(SamsungMdmV5ManualBlacklistProcessor.class).in(Singleton.class);
        bind(ManualBlacklistProcessor.class).annotatedWith(Polling.class).to(SamsungMdmV5TimerPollingManualBlacklistProcessor.class).in(Singleton.class);
        bind(ManualBlacklistProcessor.class).annotatedWith(SamsungPackageDisabling.class).to(SamsungMdmV5PackageDisablingManualBlacklistProcessor.class).in(Singleton.class);
    }
}
