/*
 * Refuses to show while ProvisioningHelper reports the device in its admin compliance window, on
 * top of the base provisioning check. showReminder and launchPendingActions both consult
 * canShowNotification, so both are suppressed then; showActions does not call it and is
 * unaffected.
 */
package app.pending;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.startup.ProvisioningHelper;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.messagebus.MessageBus;
import app.notification.NotificationPresenter;

public final class SafePendingActionNotifier extends PendingActionNotifier {
    @Inject
    public SafePendingActionNotifier(Context context, MessageBus messageBus, AdminModeManager adminModeManager, DeviceAdministrationManager deviceAdministrationManager, NotificationPresenter notificationMessageManager, ApplicationService applicationService, UiNavigator uiNavigator) {
        super(context, messageBus, adminModeManager, deviceAdministrationManager, notificationMessageManager, applicationService, uiNavigator);
    }

    @Override
    protected boolean canShowNotification(Context context) {
        // The window check comes first, so the provisioning check runs only outside the window.
        return !ProvisioningHelper.isInAdminComplianceWindow(context) && super.canShowNotification(context);
    }
}
