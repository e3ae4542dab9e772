/*
 * Guice module holding the default lockdown bindings. configure binds fixed types directly and
 * calls each protected bind* hook once, so a subclass changes one group of bindings by overriding
 * that hook. An override must not bind a key that configure already binds elsewhere, because Guice
 * rejects duplicate bindings. Guice builds the injector only after configure returns, so the order
 * of calls here does not change what is injected. The module also registers URL-scheme launchers
 * and script commands through the parent's map binders, and a named "Template Storage" string.
 */
package lockdown;

import com.google.inject.Singleton;
import com.google.inject.name.Names;

import net.quaritor.mobicontrol.admin.AdminModeGestureDelegate;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.ForegroundActivitiesTracker;
import net.quaritor.mobicontrol.appcontrol.blacklist.manual.KioskForegroundActivitiesTrackerHandler;
import net.quaritor.mobicontrol.lockdown.AutoLaunchManager;
import net.quaritor.mobicontrol.lockdown.LockdownFeature;
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownRevertScheduler;
import net.quaritor.mobicontrol.lockdown.battery.BatteryChargingTrackerImpl;
import net.quaritor.mobicontrol.lockdown.battery.BatteryTrackerImpl;

import app.kiosk.ActionLaunchHandler;
import app.kiosk.AdminDialogLauncher;
import app.kiosk.AppListController;
import app.kiosk.BrowserSchemeLauncher;
import app.kiosk.BrowsersSchemeLauncher;
import app.kiosk.NullAllowedPackages;
import app.kiosk.DialogController;
import app.kiosk.DialerLauncher;
import app.kiosk.FileSchemeLaunchHandler;
import app.kiosk.IntentUriLaunchHandler;
import app.kiosk.KioskStartHandler;
import app.kiosk.KioskRefreshLauncher;
import app.kiosk.LaunchAlwaysHandler;
import app.kiosk.LaunchAlwaysWithRecentsHandler;
import app.kiosk.LaunchWithRecentsHandler;
import app.kiosk.LoginActionLauncher;
import app.kiosk.LogoutActionLauncher;
import app.kiosk.MovieLauncher;
import app.kiosk.PackageLaunchHandler;
import app.kiosk.PackageUriLauncher;
import app.kiosk.ScriptLauncher;
import app.kiosk.SharedDeviceLauncher;
import app.kiosk.UrlDispatcher;
import app.kiosk.UrlLauncher;

import app.modules.ActionLaunchModule;

import app.qr.DefaultQrScanner;
import app.dialer.DialerDetector;

import app.util2.NotificationSoundPlayer;

import commands.KioskSplashCommand;
import commands.NotifyKioskCommand;

import kiosk.presenter.KioskAdminDialogPresenter;
import kiosk.presenter.KioskScreenPresenter;

import lockdown.alarm.BackupAlarmEventHandler;

import lockdown.apps.AppBlockListMonitor;
import lockdown.apps.AppVisibilityController;
import lockdown.apps.LockdownAppVisibilityService;
import lockdown.apps.ReleaseSpeedControlCommand;

import lockdown.auth.LockdownAuthHandler2;
import lockdown.auth.UnsupportedAzureLockdownAuth;

import battery.BatteryChargingTracker;
import battery.BatteryTracker;

import lockdown.events.AppHandlerEventsEmitter;
import lockdown.events.AppHandlerEventsEmitterImpl;

import lockdown.extension.DefaultLockdownExtension;
import lockdown.extension.LockdownExtension;

import lockdown.keyboard.VkKioskHandler;

import lockdown.logout.LockdownLogoutCoordinator;
import lockdown.logout.LogoutStateListener;

import lockdown.menu.BitmapFileSaver;
import lockdown.menu.IconSaver;
import lockdown.menu.LockdownHtmlBuilder;
import lockdown.menu.LockdownHtmlSource;
import lockdown.menu.LockdownScreenController;

import lockdown.signing.CodeSigningController;
import lockdown.signing.LockdownCodeSigningController;

import lockdown.wifi.MarshmallowWifiMonitor;
import lockdown.wifi.WifiDisabledStateMonitor;

/**
 * Base lockdown module. Subclasses can override the protected methods to change individual bindings.
 */
public abstract class LockdownBaseModule extends ActionLaunchModule {

    /**
     * Untargeted singleton bindings: Guice builds each class itself, once per injector.
     */
    protected void bindHostServices() {
        bind(NotificationSoundPlayer.class).in(Singleton.class);
        bind(KioskStartHandler.class).in(Singleton.class);
    }

    protected void bindBlockListTypes() {
        // Unscoped: each injection gets a new NoOpLockdownHook.
        bind(LockdownScreenPresenter.class).to(NoOpLockdownHook.class);
    }

    protected void bindAppLaunchers() {
        // Unscoped, so each injection point gets its own NullAllowedPackages.
        bind(AppListController.class).to(NullAllowedPackages.class);
    }

    protected void bindForegroundTrackers() {
        // Singleton, so every consumer of LockdownBlacklistSource shares one instance and its
        // state.
        bind(LockdownBlacklistSource.class).to(BlacklistLockdownManager.class).in(Singleton.class);
    }

    /**
     * Binds the launcher for the "launch" url scheme.
     */
    protected void bindUriLauncher() {
        // Kept apart from bindUriLauncherMappings, so overriding this method alone replaces the
        // handler for the "launch" scheme.
        getUriLauncherMapBinder().addBinding("launch").to(PackageLaunchHandler.class);
    }

    /**
     * Maps the url schemes to the launchers that open the corresponding resource.
     */
    protected void bindUriLauncherMappings() {
        // Each addBinding adds one scheme-to-launcher entry to the same map. Together with
        // bindUriLauncher, this covers all four launch schemes that BlacklistManager treats as
        // allowed menu items: launch, launchalways, launchalwayswithrecents and launchwithrecents.
        getUriLauncherMapBinder().addBinding("movie").to(MovieLauncher.class);
        getUriLauncherMapBinder().addBinding("dial").to(DialerLauncher.class);
        getUriLauncherMapBinder().addBinding("launchalways").to(LaunchAlwaysHandler.class);
        getUriLauncherMapBinder().addBinding("launchalwayswithrecents").to(LaunchAlwaysWithRecentsHandler.class);
        getUriLauncherMapBinder().addBinding("launchwithrecents").to(LaunchWithRecentsHandler.class);
        getUriLauncherMapBinder().addBinding("file").to(FileSchemeLaunchHandler.class);
        getUriLauncherMapBinder().addBinding("intent").to(IntentUriLaunchHandler.class);
        getUriLauncherMapBinder().addBinding("action").to(ActionLaunchHandler.class);
        getUriLauncherMapBinder().addBinding("browser").to(BrowserSchemeLauncher.class);
        getUriLauncherMapBinder().addBinding("browsers").to(BrowsersSchemeLauncher.class);
        getUriLauncherMapBinder().addBinding("script").to(ScriptLauncher.class);
        getUriLauncherMapBinder().addBinding("intentaction").to(PackageUriLauncher.class);
        getUriLauncherMapBinder().addBinding("refresh").to(KioskRefreshLauncher.class);
        getUriLauncherMapBinder().addBinding("shared-device").to(SharedDeviceLauncher.class);
        getUriLauncherMapBinder().addBinding("login").to(LoginActionLauncher.class);
        getUriLauncherMapBinder().addBinding("logout").to(LogoutActionLauncher.class);
        getUriLauncherMapBinder().addBinding("admin-dialog").to(AdminDialogLauncher.class);
    }

    protected void bindQrScanners() {
        // Every DialerDetector injection receives the same DefaultQrScanner.
        bind(DialerDetector.class).to(DefaultQrScanner.class).in(Singleton.class);
    }

    protected void bindLockdownProcessor() {
        // Default lockdown processor; a subclass that overrides this hook binds
        // LockdownController3 to a different class instead.
        bind(LockdownController3.class).to(LockdownFeature.class).in(Singleton.class);
    }

    protected void bindPolicies() {
        bind(LockdownListener.class).to(LockdownScreenController.class).in(Singleton.class);
    }

    @Override
    protected void configure() {
        // Unscoped: a new BitmapFileSaver for each injection.
        bind(IconSaver.class).to(BitmapFileSaver.class);
        bind(AutoLaunchManager.class).in(Singleton.class);

        bind(AdminModeGestureReceiver.class).in(Singleton.class);

        bind(AdminModeGestureDelegate.class).in(Singleton.class);

        bind(ForegroundActivitiesTracker.class).in(Singleton.class);

        bind(KioskForegroundActivitiesTrackerHandler.class).in(Singleton.class);

        bind(VkKioskHandler.class).in(Singleton.class);

        // Untargeted and unscoped, so each injection creates a new handler; the same holds for
        // AppBlockListMonitor below.
        bind(BackupAlarmEventHandler.class);

        // Called here rather than with the other hooks, which is fine because Guice ignores the
        // order of binding calls.
        bindPolicyServices();

        bind(AppBlockListMonitor.class);

        // Interface-to-implementation bindings, each scoped as a singleton so all consumers share
        // one implementation object.
        bind(LockdownAppVisibilityService.class).to(AppVisibilityController.class).in(Singleton.class);
        bind(AppHandlerEventsEmitter.class).to(AppHandlerEventsEmitterImpl.class).in(Singleton.class);

        bind(BatteryTracker.class).to(BatteryTrackerImpl.class).in(Singleton.class);

        bind(WifiDisabledStateMonitor.class).to(MarshmallowWifiMonitor.class).in(Singleton.class);

        bind(CodeSigningController.class).to(LockdownCodeSigningController.class).in(Singleton.class);

        bind(LogoutStateListener.class).to(LockdownLogoutCoordinator.class).in(Singleton.class);
        bind(BatteryChargingTracker.class).to(BatteryChargingTrackerImpl.class).in(Singleton.class);
        bind(LockdownExtension.class).to(DefaultLockdownExtension.class).in(Singleton.class);

        bind(LockdownTrackerManager.class).in(Singleton.class);

        // Whoever asks for KioskProfileHolder receives the single LockdownHtmlProvider.
        bind(KioskProfileHolder.class).to(LockdownHtmlProvider.class).in(Singleton.class);

        bind(LockdownController.class).in(Singleton.class);

        bind(KioskRefreshReceiver.class).in(Singleton.class);

        bind(KioskScreenPresenter.class).in(Singleton.class);

        bind(LockdownHtmlSource.class).to(LockdownHtmlBuilder.class).in(Singleton.class);

        bindForegroundTrackers();
        bindAppLaunchers();
        bindBlockListTypes();
        bindHostServices();
        bindLockdownProcessor();
        bindPolicies();

        // Injects the constant "Lockdown" wherever a String named "Template Storage" is requested;
        // it matches the profile name BlacklistManager uses.
        bind(String.class).annotatedWith(Names.named("Template Storage")).toInstance("Lockdown");

        bindUriLauncherMappings();
        bindUriLauncher();

        bindFeatureStates();

        bindQrScanners();

        // Script commands keyed by name; each command class is a singleton, so repeated runs of a
        // command reuse one instance.
        getScriptCommandBinder().addBinding("enable_release_speed_control").to(ReleaseSpeedControlCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("notify").to(NotifyKioskCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("refreshlockdownrestrictions").to(RefreshLockdownCommand.class).in(Singleton.class);
        getScriptCommandBinder().addBinding("set_configurable_kiosk_splash").to(KioskSplashCommand.class).in(Singleton.class);
        bind(LockdownRevertScheduler.class).in(Singleton.class);
        // Unscoped: each injection gets a new SimStateMatcher.
        bind(LockdownMessageFilter.class).to(SimStateMatcher.class);

        bind(DialogController.class).to(KioskAdminDialogPresenter.class).in(Singleton.class);
    }

    protected void bindPolicyServices() {
        // UrlDispatcher is a singleton and UrlLauncher links to it, so both keys yield the same
        // instance.
        bind(UrlDispatcher.class).in(Singleton.class);
        bind(UrlLauncher.class).to(UrlDispatcher.class).in(Singleton.class);
    }

    protected void bindFeatureStates() {
        // Default authentication handler binding, which a subclass can replace by overriding this
        // hook.
        bind(LockdownAuthHandler2.class).to(UnsupportedAzureLockdownAuth.class).in(Singleton.class);
    }

}
