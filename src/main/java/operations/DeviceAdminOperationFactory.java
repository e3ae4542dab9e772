/*
 * Supplies a new DeviceAdminTask per command, built from the admin store, device administration
 * manager, admin notification manager, string retriever, message bus and the event logger held by
 * the base class.
 */
package operations;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdminNotificationManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;

import app.enrollment5.AdminStore;
import app.enrollment5.DeviceAdminTask;
import app.events2.MessageSender;
import app.messagebus.MessageBus;

import eventlog.EventLogger;
import strings.StringRetriever;

public class DeviceAdminOperationFactory extends OperationFactory {
    private final DeviceAdministrationManager adminManager;
    private final DeviceAdminNotificationManager notificationManager;
    private final StringRetriever provider5;
    private final AdminStore adminStore;
    private final MessageBus scheduler;

    @Inject
    public DeviceAdminOperationFactory(StringRetriever provider5, AdminStore adminStore, DeviceAdministrationManager adminManager, MessageBus scheduler, EventLogger settings, DeviceAdminNotificationManager notificationManager) {
        super(provider5, settings);
        this.provider5 = provider5;
        this.adminStore = adminStore;
        this.adminManager = adminManager;
        this.scheduler = scheduler;
        this.notificationManager = notificationManager;
    }

    @Override
    protected MessageSender createOperation() {
        // Argument order follows DeviceAdminTask's constructor, which differs from this factory's
        // own constructor order; the message bus goes in fifth, before the logger.
        return new DeviceAdminTask(adminStore, adminManager, notificationManager, provider5, scheduler, getSettings());
    }
}
