package net.quaritor.mobicontrol.admin;

import com.google.inject.Singleton;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import app.dialog2.FragmentLauncher;
import app.pending.PendingActionType;

/**
 * The bindings that every device admin module shares: how the agent reacts when its admin
 * receiver reports a change (the helper runs activation off the receiver's thread), and the
 * notice that asks the user to turn the admin on. Each subclass adds the receiver and the
 * administration managers of its device.
 */
public abstract class BaseDeviceAdminModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AbstractDeviceAdminHelperImpl.class).to(AgentDeviceAdminHelperImpl.class).in(Singleton.class);
        bind(DeviceAdminHelper.class).to(AsyncDeviceAdminHelper.class).in(Singleton.class);
        bind(DeviceAdminNotificationManager.class).in(Singleton.class);
        bind(AdminNotificationManager.class).to(DeviceAdminNotificationManager.class).in(Singleton.class);
        // Registered nowhere in the first commit: gives the admin up after an agent wipe (unenrolment) and on
        // the receiver's silent disable request.
        bind(PostAgentWipeListener.class).asEagerSingleton();
        // The pending action's worker, bound nowhere in the first commit: a tap on the request opens the
        // activation screen.
        MapBinder.newMapBinder(binder(), PendingActionType.class, FragmentLauncher.class)
                .addBinding(PendingActionType.DEVICE_ADMIN).to(DeviceAdminPendingActionFragment.class);
    }
}
