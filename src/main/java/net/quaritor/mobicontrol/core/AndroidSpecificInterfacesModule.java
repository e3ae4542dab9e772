/*
 * Binds the agent's interfaces to Android implementations covering storage, timers, notifications,
 * Wi-Fi, trust dialogs, package checks and connection handling. Most are plain linked bindings
 * that build a new instance per injection; some carry Singleton scope, either on the interface
 * binding or on the implementation key so that the interface and the implementation resolve to one
 * shared object. A Multibinder set collects ConnectionListener entries, one of which is the same
 * ConnectionManager singleton that also serves ConnectionInfoProvider. configure ends with the
 * overridable bindPackageInfoRetriever, through which a subclass swaps the PackageInspector
 * implementation without repeating the other bindings.
 */
package net.quaritor.mobicontrol.core;

import app.location.GpsProviderFilter;
import app.location.ProviderFilter;

import android.content.Context;

import app.notification.PolicyMessageBus;
import app.notification.PolicyMessageBusImpl;
import app.notification.NotificationPresenter;
import app.notification.NotificationPresenterImpl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.schedule.InstallStorage;


import app.util2.TimeSource;
import app.util2.TimerControl;
import app.util2.BuildConfigConstants;
import app.util2.BuildInformation;
import app.util2.BuildInfo;
import app.util2.FileLocation;
import app.util2.Countable;
import app.util2.PackageHelper;
import app.util2.StreamOpener;
import app.util2.PackageInspector;
import app.util2.StringCallback;
import app.util2.StorageEncryptionStatus;
import app.util2.SystemProperties;
import app.util2.DefaultTimer;
import app.util2.SystemTimeProvider;
import util.SystemPropertiesReader;
import app.util2.AppLauncherImpl;
import app.util2.AssetStreamProvider;
import app.util2.DatabaseLocation;
import app.util2.DeviceInfo;
import app.util2.ApplicationInfoAccessor;
import app.util2.AppOpsSetter;

import ds.message.BusMessageFactory;
import ds.message.DsBusMessageFactory;
import ds.message.MessageSerializer;
import ds.message.BundleMessageSerializer;

import packager.PackageDescriptorFactory;

import app.codec.UriPartsFactory;
import app.codec.ParsedUriFactory;

import strings.ContextWrapperHolder;
import strings.StringRetriever;

import net.quaritor.comm.CommConfig;
import net.quaritor.mobicontrol.appcontrol.AndroidMessageDataRetriever;
import net.quaritor.mobicontrol.appcontrol.AndroidPackageInfoHelper;
import net.quaritor.mobicontrol.appcontrol.MessageDataRetriever;
import net.quaritor.mobicontrol.appcontrol.NotificationPermissionChecker;
import net.quaritor.mobicontrol.appcontrol.PackageInfoHelper;
import net.quaritor.mobicontrol.appcontrol.command.AndroidInstallCommandDialogsCreator;
import net.quaritor.mobicontrol.appcontrol.command.InstallCommandDialogsCreator;
import net.quaritor.mobicontrol.phone.AndroidEmergencyNumberVerifier;
import net.quaritor.mobicontrol.phone.EmergencyNumberVerifier;
import net.quaritor.mobicontrol.reporting.FeatureReportDao;
import net.quaritor.mobicontrol.settingscontrol.AndroidSettingsTypeUriConverter;
import net.quaritor.mobicontrol.settingscontrol.SettingsTypeUriConverter;
import net.quaritor.mobicontrol.util.AndroidAlarmTimeout;
import net.quaritor.mobicontrol.util.AlarmTimeout;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.pendingaction.PendingActionProcessor;
import net.quaritor.mobicontrol.pendingaction.NaggerPendingActionProcessor;
import net.quaritor.ssl.AndroidTrustDialogManager;
import net.quaritor.ssl.AndroidTrustedDialogProviderFactory;
import net.quaritor.ssl.TrustDialogManager;
import net.quaritor.ssl.TrustedDialogProviderFactory;

import email.EmailAccountIdMappingDao;

import app.pending.PendingActionDao;
import app.pending.BundlePendingActionDao;

import app.galmerio.PackageInfoChecker;
import app.galmerio.MdmStatusProbe;
import app.galmerio.PackageStateChecker;
import app.galmerio.RemoteControlChecker;
import app.galmerio.MdmAvailabilityCheck;
import app.galmerio.GenericMdmChecker;

import device.control.Supportable;
import device.control.ScreenStateChecker;

import app.permission.PermissionActions;
import app.permission.PermissionChecker;

import app.shareddevice.WebCookieCleaner;
import app.shareddevice.CookieCleaner;

import comm.messages.ActionCallback;
import comm.messages.SubscriberFixHandler;
import comm.messages.ConnectionListener;

import device.snapshot.FailedPasswordAttemptsCollector;
import device.snapshot.PasswordAttemptCounter;
import device.snapshot.AirplaneModeChecker;
import device.snapshot.SettingsAirplaneModeChecker;
import device.snapshot.AccountCountProvider;
import device.snapshot.UserAccountsCounter;

import app.modules.ManagedModes;
import app.modules.ModuleId;

import wifi.WifiConnectorFactory;
import wifi.NetworkSettingsBuilder;
import wifi.WifiSecurityAdapter;

import app.kickoff.SetupReadiness;
import app.kickoff.PinRequiredCondition;

import app.timesync.TimeSetter;
import app.timesync.AlarmManagerTimeSetter;

import app.agent2.StorageSpaceProvider;
import app.agent2.StatFsStorageSpaceProvider;
import app.agent2.MediaMountReceiver;

import app.netinfo.NetworkCapacityProvider;
import app.netinfo.DefaultSignalProvider;

import enrollment.AdminNavigator;
import app.enrollment5.DeviceAdminNavigator;


import communication.ConnectionManager;
import communication.ConnectionInfoProvider;

import app.storage2.FilePermissionsApi;
import app.storage2.FilePermissions;

import install.PackageInstallObserver;
import app.enrollment4.PackageInstallWatcher;

import apn.ApnObserver;
import apn.PreferredApnObserver;

import wifi.profile.ProfileHandlerFactory;
import wifi.profile.DefaultProfileHandlerFactory;

import wifi.android.AndroidWifiSettingsBuilder;

import trust.CertificateFailureReporter;






/**
 * Registered under the id android-specific-interfaces, the same id the Android 11 subclass
 * carries.
 */
@ManagedModes
@ModuleId("android-specific-interfaces")
public class AndroidSpecificInterfacesModule extends AbstractModule {
    /**
     * Used only to build the NotificationPermissionChecker instance; every other binding is
     * resolved by Guice.
     */
    private final Context context;

    public AndroidSpecificInterfacesModule(Context context) {
        this.context = context;
    }

    @Override
    protected void configure() {
        // Concrete classes bound to themselves with Singleton scope: one instance per injector,
        // shared by every injection point.
        bind(FeatureReportDao.class).in(Singleton.class);
        bind(EmailAccountIdMappingDao.class).in(Singleton.class);
        bind(Countable.class).to(StorageEncryptionStatus.class);
        bind(StringRetriever.class).to(ContextWrapperHolder.class);
        bind(UriPartsFactory.class).to(ParsedUriFactory.class);
        bind(BusMessageFactory.class).to(DsBusMessageFactory.class);
        // The scope sits on the InstallStorage binding, so InstallStorage injections share one
        // AlarmScheduler, while a direct AlarmScheduler injection follows AlarmScheduler's own
        // scoping.
        bind(InstallStorage.class).to(AlarmScheduler.class).in(Singleton.class);
        bind(BuildInformation.class).to(DeviceInfo.class);
        bind(SystemProperties.class).to(SystemPropertiesReader.class);
        bind(BuildConfigConstants.class).to(BuildInfo.class);
        // The scope sits on the implementation key, so PendingActionDao and BundlePendingActionDao
        // injections share one instance; the same pairing recurs for NaggerPendingActionProcessor,
        // DefaultProfileHandlerFactory, PreferredApnObserver, AndroidTrustDialogManager and
        // NotificationPresenterImpl.
        bind(PendingActionDao.class).to(BundlePendingActionDao.class);
        bind(BundlePendingActionDao.class).in(Singleton.class);
        bind(PasswordAttemptCounter.class).to(FailedPasswordAttemptsCollector.class);
        bind(SettingsTypeUriConverter.class).to(AndroidSettingsTypeUriConverter.class);
        bind(MessageDataRetriever.class).to(AndroidMessageDataRetriever.class);
        bind(AirplaneModeChecker.class).to(SettingsAirplaneModeChecker.class);
        // Built once at configure time with the module's Context and handed out as that same
        // object on every injection, rather than constructed by Guice.
        bind(NotificationPermissionChecker.class).toInstance(new NotificationPermissionChecker(context));
        bind(StreamOpener.class).to(AssetStreamProvider.class);
        bind(ApplicationInfoAccessor.class).to(AppOpsSetter.class);
        bind(FileLocation.class).to(DatabaseLocation.class);
        bind(PolicyMessageBus.class).to(PolicyMessageBusImpl.class);
        bind(PermissionActions.class).to(PermissionChecker.class);
        bind(StringCallback.class).to(AppLauncherImpl.class);
        bind(TimeSetter.class).to(AlarmManagerTimeSetter.class);
        // The fully qualified name is needed because the interface, imported from packager, and
        // its implementation share the simple name PackageDescriptorFactory.
        bind(PackageDescriptorFactory.class).to(net.quaritor.mobicontrol.packager.PackageDescriptorFactory.class);
        bind(UserAccountsCounter.class).to(AccountCountProvider.class);
        bind(TimeSource.class).to(SystemTimeProvider.class).in(Singleton.class);
        bind(CookieCleaner.class).to(WebCookieCleaner.class);
        bind(PendingActionProcessor.class).to(NaggerPendingActionProcessor.class);
        bind(NaggerPendingActionProcessor.class).in(Singleton.class);
        bind(PackageInfoHelper.class).to(AndroidPackageInfoHelper.class);
        bind(ProviderFilter.class).to(GpsProviderFilter.class);
        bind(PackageInstallObserver.class).to(PackageInstallWatcher.class);
        bind(ProfileHandlerFactory.class).to(DefaultProfileHandlerFactory.class);
        bind(NetworkSettingsBuilder.class).to(AndroidWifiSettingsBuilder.class);
        bind(DefaultProfileHandlerFactory.class).in(Singleton.class);
        bind(InstallCommandDialogsCreator.class).to(AndroidInstallCommandDialogsCreator.class);
        bind(ApnObserver.class).to(PreferredApnObserver.class);
        bind(PreferredApnObserver.class).in(Singleton.class);
        bind(TrustDialogManager.class).to(AndroidTrustDialogManager.class);
        bind(AndroidTrustDialogManager.class).in(Singleton.class);
        bind(TrustedDialogProviderFactory.class).to(AndroidTrustedDialogProviderFactory.class);
        bind(NotificationPresenter.class).to(NotificationPresenterImpl.class);
        bind(NotificationPresenterImpl.class).in(Singleton.class);
        bind(AdminNavigator.class).to(DeviceAdminNavigator.class);
        bind(FilePermissionsApi.class).to(FilePermissions.class);
        bind(MdmStatusProbe.class).to(RemoteControlChecker.class);
        bind(PackageStateChecker.class).to(PackageInfoChecker.class);
        bind(MdmAvailabilityCheck.class).to(GenericMdmChecker.class);
        bind(MessageSerializer.class).to(BundleMessageSerializer.class);
        bind(EmergencyNumberVerifier.class).to(AndroidEmergencyNumberVerifier.class);
        bind(StorageSpaceProvider.class).to(StatFsStorageSpaceProvider.class);
        bind(NetworkCapacityProvider.class).to(DefaultSignalProvider.class);
        bind(TimerControl.class).to(DefaultTimer.class);
        bind(Supportable.class).to(ScreenStateChecker.class);
        bind(AlarmTimeout.class).to(AndroidAlarmTimeout.class).in(Singleton.class);
        bind(WifiConnectorFactory.class).to(WifiSecurityAdapter.class);
        bind(SetupReadiness.class).to(PinRequiredCondition.class);
        bind(MediaMountReceiver.class).in(Singleton.class);
        // app.accounts.CommConfig is written out in full because the imported CommConfig is the
        // interface with the same simple name.
        bind(CommConfig.class).to(app.accounts.CommConfig.class).in(Singleton.class);

        // Set multibinding: consumers inject Set<ConnectionListener> and receive every registered
        // entry, including any added by other modules through their own newSetBinder call.
        Multibinder<ConnectionListener> connectionListenerBinder = Multibinder.newSetBinder(binder(), ConnectionListener.class);
        connectionListenerBinder.addBinding().to(CertificateFailureReporter.class).in(Singleton.class);

        // ConnectionManager is a singleton, and both the ConnectionInfoProvider link and the
        // listener-set entry resolve to it, so the connection info source and that listener are
        // one object. Guice resolves these links after configure returns, so the order of the
        // three lines does not matter.
        bind(ConnectionManager.class).in(Singleton.class);
        bind(ConnectionInfoProvider.class).to(ConnectionManager.class).in(Singleton.class);
        connectionListenerBinder.addBinding().to(ConnectionManager.class).in(Singleton.class);

        bind(ActionCallback.class).to(SubscriberFixHandler.class).in(Singleton.class);

        // Kept as the last step and left overridable so a subclass changes only the
        // PackageInspector binding; the Android 11 module overrides it to bind
        // PackageInfoRetrieverImpl.
        bindPackageInfoRetriever();

    }

    /**
     * Default, unscoped PackageInspector binding; an override must bind PackageInspector exactly
     * once, since Guice rejects a second binding of the same key.
     */
    public void bindPackageInfoRetriever() {
        bind(PackageInspector.class).to(PackageHelper.class);
    }
}
