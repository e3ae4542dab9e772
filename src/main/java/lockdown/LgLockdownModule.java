/*
 * Guice module for the listed device models that reuses LockdownBaseModule and changes three
 * bindings, each as a singleton: LockdownControl to LauncherRecoveryManager, UrlLauncher to
 * BrowserDisabledUrlHandler, and LockdownListener to VoiceDialerFeatureController.
 */
package lockdown;

import com.google.inject.Singleton;

import app.kiosk.BrowserDisabledUrlHandler;
import app.kiosk.UrlLauncher;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleMarker
@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2})
@DetectorGroup(Vendor2.LG)
@ModuleId("lockdown")
public class LgLockdownModule extends LockdownBaseModule {

    @Override
    protected void configure() {
        // The base bindings are set up before bindLauncherManager adds the LockdownControl
        // binding.
        super.configure();

        bindLauncherManager();
    }

    protected void bindLauncherManager() {
        bind(LockdownControl.class).to(LauncherRecoveryManager.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicyServices() {
        bind(UrlLauncher.class).to(BrowserDisabledUrlHandler.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(VoiceDialerFeatureController.class).in(Singleton.class);
    }
}
