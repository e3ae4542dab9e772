/*
 * Lockdown module for managed devices on API 23 to 25 that builds on LockdownBaseModule. configure
 * runs the base bindings first, then adds the lockdown policy, the allowed-package list, kiosk and
 * lockdown services, a script command and feature states. Its overridden hooks choose what
 * BaseLockdownRestrictions works with: the AppListController that receives the whitelist, the
 * DialerDetector that decides the snap package, and the LockdownListener that gets the start and
 * end signals. LockdownBlacklistSource itself is bound to BaseLockdownRestrictions.
 */
package lockdown;

import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;

import java.util.ArrayList;
import java.util.List;

import app.dialer.DialerDetector;
import app.kiosk.AppListController;
import app.kiosk.LockdownPolicy;
import app.kiosk.RestrictedLockdownPolicy;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.snap.SnapLockdownManager;
import app.snap.SnapServiceConnection;
import app.snap.SnapStatusNotifier;
import lockdown.auth.LockdownAuthHandler2;
import lockdown.auth.LogoutCommand;
import net.quaritor.mobicontrol.lockdown.LockdownAzureAccountChangeListener;
import net.quaritor.mobicontrol.lockdown.SnapLockdownProcessor;
import net.quaritor.mobicontrol.lockdown.kiosk.AfwKioskFloatingButtonService;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = 23, max = 25)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("lockdown")
public class GoogleLockdownModule extends LockdownBaseModule {

    @Override
    protected void configure() {
        super.configure();

        bind(LockdownPolicy.class).to(RestrictedLockdownPolicy.class);

        bindAllowedPackages();
        bindKioskServices();
        bindLockdownServices();
        bindScriptCommands();
        bindFeatureStates();
    }

    private void bindAllowedPackages() {
        final List<String> allowedPackages = new ArrayList<>();
        allowedPackages.add("android");
        allowedPackages.add("com.samsung.klmsagent");
        allowedPackages.add("com.samsung.android.knox.containercore");
        allowedPackages.add("com.azure.authenticator");
        bind(new TypeLiteral<List<String>>() {}).annotatedWith(LockdownBinding.class).toInstance(allowedPackages);
    }

    @Override
    protected void bindBlockListTypes() {
        bind(ScreenPresenter.class).to(AfwLockTaskLauncher.class);
    }

    @Override
    protected void bindAppLaunchers() {
        bind(AppListController.class).to(LockTaskPackagesManager.class);
    }

    @Override
    protected void bindForegroundTrackers() {
        // GoogleLockdownApi24Module overrides this hook to use the suspending variant.
        bind(LockdownBlacklistSource.class).to(BaseLockdownRestrictions.class).in(Singleton.class);
    }

    @Override
    protected void bindLockdownProcessor() {
        bind(LockdownController.class).to(SnapLockdownProcessor.class).in(Singleton.class);
    }

    @Override
    protected void bindQrScanners() {
        bind(SnapServiceConnection.class).in(Singleton.class);
        bind(SnapStatusNotifier.class).in(Singleton.class);
        bind(SnapLockdownManager.class).in(Singleton.class);
        // SnapLockdownManager is a singleton and DialerDetector points at it, so both keys resolve
        // to the same instance.
        bind(DialerDetector.class).to(SnapLockdownManager.class).in(Singleton.class);
    }

    @Override
    protected void bindPolicies() {
        bind(LockdownListener.class).to(StatusBarPolicyAdmin.class).in(Singleton.class);
    }

    protected void bindKioskServices() {
        bind(AfwKioskFloatingButtonService.class).in(Singleton.class);
        bind(FloatingHomeControl.class).to(FloatingHomeButton.class).in(Singleton.class);
    }

    protected void bindLockdownServices() {
        bind(LockdownStateListener.class).to(NoOpLifecycleListener.class).in(Singleton.class);
    }

    private void bindScriptCommands() {
        // Adds LogoutCommand to the script command set under the name "lockdown", as a singleton.
        getScriptCommandBinder().addBinding("lockdown").to(LogoutCommand.class).in(Singleton.class);
    }

    @Override
    protected void bindFeatureStates() {
        bind(LockdownAuthHandler2.class).to(LockdownAzureAuthenticatorManager.class).in(Singleton.class);
        bind(LockdownAzureAccountChangeListener.class).in(Singleton.class);
    }
}
