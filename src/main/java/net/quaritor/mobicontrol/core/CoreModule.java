/*
 * Abstract Guice module holding bindings that subclasses such as AndroidCoreModule apply by
 * calling super.configure. configure first binds a fixed set of device-model flags, then registers
 * singletons for package, event-log, backup, clock, toast, network and notification classes. It
 * ends with the protected configureTimerFactory hook, so a subclass can swap the TimerSource
 * implementation without touching the rest.
 */
package net.quaritor.mobicontrol.core;

import com.google.common.collect.Sets;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.schedule.SystemClock2;

import app.filesync.FileSyncReporter;

import app.util2.TimerSource;
import app.util2.Registry;
import app.util2.TimerProvider;
import app.util2.TimeOutFactory;

import packager.PackageStatusReporter;
import packager.PackageEventAuditor;
import packager.PackageStore;
import packager.PackageInstallManager;

import java.util.Set;

import app.agent.BackupRestoreCoordinator;
import app.agent.AgentRestarter;

import app.policy.FlagBinding;
import app.policy.DeviceModel2;

import eventlog.EventLogReceiver;

import messagebus.RegistryQualifier;

import comm.messages.DsNotificationStore;
import comm.messages.DsNotificationStore2;
import comm.messages.DsNotificationSender;
import comm.messages.MessageListener;
import comm.messages.NotificationSender;
import comm.messages.DefaultCommMessageSenderWrapper;

import toast.ToastManager;

import app.netinfo.NetworkChangeReceiver;
import app.netinfo.NetworkTypeChangeTracker;

public abstract class CoreModule extends AbstractModule {

    private void configureCompatibleSotiMdm() {
        // immutableEnumSet takes the first value plus an array of the rest, giving a three-element
        // set: ZEBRA_MX321, AFW_MANAGED_DEVICE and AFW_COPE_MANAGED_DEVICE.
        Set<DeviceModel2> safeflags = Sets.immutableEnumSet(DeviceModel2.ZEBRA_MX321,
                new DeviceModel2[] { DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE });
        // Bound under the raw Set type, so an injection point must request a raw Set annotated
        // with FlagBinding; Set<DeviceModel2> is a different Guice key and would not match.
        bind(Set.class).annotatedWith(FlagBinding.class).toInstance(safeflags);
    }

    @Override
    protected void configure() {
        configureCompatibleSotiMdm();

        bind(EventLogReceiver.class).in(Singleton.class);

        bind(PackageStore.class).to(PackageInstallManager.class).in(Singleton.class);

        bind(PackageStatusReporter.class).in(Singleton.class);
        bind(FileSyncReporter.class).in(Singleton.class);

        bind(BackupRestoreCoordinator.class).in(Singleton.class);
        bind(SystemClock2.class).in(Singleton.class);
        bind(TimeOutFactory.class).in(Singleton.class);
        bind(ToastManager.class).in(Singleton.class);
        bind(NetworkChangeReceiver.class).in(Singleton.class);
        bind(NetworkTypeChangeTracker.class).in(Singleton.class);
        bind(AgentRestarter.class).in(Singleton.class);
        // Links the qualified key to the plain Registry key and caches the result once per
        // injector, so all RegistryQualifier injections share one Registry; unqualified Registry
        // injections follow Registry's own scoping.
        bind(Registry.class).annotatedWith(RegistryQualifier.class).to(Registry.class).in(Singleton.class);

        bind(PackageEventAuditor.class).in(Singleton.class);
        bind(NotificationSender.class).to(DsNotificationSender.class).in(Singleton.class);
        bind(MessageListener.class).to(DefaultCommMessageSenderWrapper.class).in(Singleton.class);

        bind(DsNotificationStore.class).to(DsNotificationStore2.class).in(Singleton.class);

        configureTimerFactory();
    }

    /**
     * Unscoped by default, so each TimerSource injection gets a new TimerProvider; a subclass
     * overrides this to bind a different source.
     */
    protected void configureTimerFactory() {
        bind(TimerSource.class).to(TimerProvider.class);
    }
}
