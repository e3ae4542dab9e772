/*
 * Concrete notifier whose notification opens the pending-actions screen and whose title is a
 * plural resource chosen by the count. It also offers two direct ways to open that screen,
 * showReminder and launchPendingActions. Both need the same three conditions: admin not fully
 * active, ApplicationService reporting a non-system activity as active, and canShowNotification.
 * canShowNotification is the hook subclasses override to add further gates.
 */
package app.pending;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.messagebus.MessageBus;
import app.notification.NotificationDataBuilder;
import app.notification.NotificationPresenter;
import app.notification.NotificationWithIntentBuilder;
import app.util2.ProvisioningStatus;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingActionNotifier extends AbstractPendingActionNotifier {
    private static final Logger logger = LoggerFactory.getLogger(PendingActionNotifier.class);
    private static final String BEGIN_MESSAGE = "begin";
    public static final Companion COMPANION2 = new Companion();
    private final Context context;
    private final ApplicationService applicationService;
    private final UiNavigator uiNavigator;

    @Inject
    public PendingActionNotifier(Context context, MessageBus messageBus, AdminModeManager adminModeManager, DeviceAdministrationManager deviceAdministrationManager, NotificationPresenter notificationMessageManager, ApplicationService applicationService, UiNavigator uiNavigator) {
        super(messageBus, adminModeManager, deviceAdministrationManager, notificationMessageManager);
        this.context = context;
        this.applicationService = applicationService;
        this.uiNavigator = uiNavigator;
    }

    @Override
    public synchronized void showReminder() {
        logger.debug(BEGIN_MESSAGE);
        // The conditions short-circuit left to right, so the provisioning check in
        // canShowNotification runs only after the first two pass.
        if (isNotAdminActive() && this.applicationService.isNonSystemActivityActive() && canShowNotification(context)) {
            // CLEAR_TOP makes an existing pending-actions screen in the task come forward by
            // clearing the activities above it.
            uiNavigator.startScreen(UiNavigator.Screen.PENDING_ACTIONS, UiNavigator.Flag.ACTIVITY_NEW_TASK, UiNavigator.Flag.ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    protected NotificationDataBuilder createNotificationBuilder() {
        // The notification carries an explicit intent for the same screen class the navigator
        // uses, so tapping it opens the pending-actions screen.
        return new NotificationWithIntentBuilder(new Intent(context, uiNavigator.getClassForScreen(UiNavigator.Screen.PENDING_ACTIONS)));
    }

    @Override
    protected String getPendingCountText(int pendingCount) {
        // The count only selects the plural form; no format arguments are passed, so no number is
        // substituted into the string.
        return context.getResources().getQuantityString(R.plurals.actions_pending, pendingCount);
    }

    protected boolean canShowNotification(Context context) {
        // Gate shared by showReminder and launchPendingActions; this version only asks whether the
        // device is provisioned.
        return ProvisioningStatus.isProvisioned(context, true);
    }

    /**
     * Unlike showReminder, this starts the screen from the caller's Activity, so only CLEAR_TOP is
     * set; setPackage limits the intent to this app's own package.
     */
    public final synchronized void launchPendingActions(Activity parent) {
        logger.debug(BEGIN_MESSAGE);
        if (isNotAdminActive() && this.applicationService.isNonSystemActivityActive() && canShowNotification(context)) {
            Intent intent = new Intent(context, uiNavigator.getClassForScreen(UiNavigator.Screen.PENDING_ACTIONS));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setPackage(this.context.getPackageName());
            parent.startActivity(intent);
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
