/*
 * Guice module that wires the lockdown helpers: launcher selection singletons, the lock-screen
 * feature toggle, the password notifier, the status bar overlay provider and the status bar
 * lockdown toggle. bindTaskHelper sends the kiosk toggle to KeyguardLockdownController, and
 * subclasses override it to pick another controller.
 */
package lockdown;

import com.google.inject.Singleton;

import app.lockdown3.HomeLauncherManager;
import app.lockdown3.LauncherSelectionLockdown;
import app.lockdown3.PackagePreferredActivityWriter;
import app.lockdown3.PreferredActivityWriter;
import app.modules.ModuleId;
import app.modules.ModuleMarker;

@ModuleMarker
@ModuleId("lockdown-helper")
public class LockdownHelperModule3 extends LockdownModule2 {
    private void bindStatusBarOverlay() {
        // StatusBarOverlayProvider builds the overlay once, and the singleton scope reuses it.
        bind(StatusBarOverlay.class).toProvider(StatusBarOverlayProvider.class).in(Singleton.class);
    }

    private void bindPasswordQualityStatusNotifier() {
        bind(PasswordQualityStatusNotifier.class).in(Singleton.class);
    }

    @Override
    protected void bindSingletons() {
        bind(LauncherSelectionLockdown.class).in(Singleton.class);
        // LauncherSelectionLockdown is bound as a singleton itself and HomeLauncherManager is
        // linked to it, so both keys resolve to one shared instance.
        bind(HomeLauncherManager.class).to(LauncherSelectionLockdown.class).in(Singleton.class);
        bind(PreferredActivityWriter.class).to(PackagePreferredActivityWriter.class);
    }

    @Override
    protected void bindHelpers() {
        bind(FeatureStateToggle.class).to(LockScreenController.class);
    }

    @Override
    protected void configure() {
        // super.configure() runs first, before the bindings added here.
        super.configure();
        bindPasswordQualityStatusNotifier();
        bindGenericStatusBarProcessor();
        bindStatusBarOverlay();
        bind(LockdownToggle.class).to(StatusBarLockdown.class);
    }

    @Override
    protected void bindTaskHelper() {
        bind(KioskToggle.class).to(KeyguardLockdownController.class);
    }

    /**
     * Protected so that subclasses can replace the status bar processor binding.
     */
    protected void bindGenericStatusBarProcessor() {
        bind(Generic50LockdownStatusBarProcessor.class).in(Singleton.class);
    }
}
