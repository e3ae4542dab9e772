/*
 * Guice module for the ZEBRA_EMDK recipe group on Android O and later, with no upper bound. It
 * binds the application manager and the stop manager to their ZebraEmdk80 versions as singletons.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import javax.inject.Singleton;

import remotedisplay.ZebraTroubleshootingService;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@ManagedModes
@RecipeGroup(DeviceModel2.ZEBRA_EMDK)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("app-control-manager")
public class ZebraEmdk80ApplicationManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        // Bound as a singleton, so the manager and the stop manager, which both inject this
        // service, share one instance.
        bind(ZebraTroubleshootingService.class).in(Singleton.class);
        bindApplicationManager();
        bindApplicationStopManager();
    }

    /**
     * Because this method is protected, a subclass module can override it to bind another
     * ApplicationManager while keeping the other bindings.
     */
    protected void bindApplicationManager() {
        bind(ApplicationManager.class).to(ZebraEmdk80ApplicationManager.class).in(Singleton.class);
    }

    private void bindApplicationStopManager() {
        bind(ApplicationStopManager.class).to(ZebraEmdk80ApplicationStopManager.class).in(Singleton.class);
    }
}
