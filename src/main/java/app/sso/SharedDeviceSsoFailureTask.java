/*
 * Supplies failure hooks for cases where Azure SSO succeeded but shared device handling then
 * failed. On "1" the hook shows the sign-in error, stores shared device state 1 and sends the
 * configuration-written message; on "0" it shows the sign-out error, after which the base class
 * stores state 0 and sends the same message. As a result, either argument ends with a state write
 * and a bus message.
 */
package app.sso;

import android.app.Activity;
import android.content.Context;

import app.messagebus.MessageBus;
import app.notification.NotificationPresenter;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;

/**
 * Reports Azure SSO failures that follow a successful sign-in on a shared device.
 *
 * <p>In contrast to {@link AzureSsoFailureTask}, a reported sign-in failure also sets the shared
 * device state and announces the written multi-user configuration on the message bus.
 */
public final class SharedDeviceSsoFailureTask extends AbstractSharedDeviceTask {

    /**
     * These duplicate the base class references, which are private there and therefore not visible
     * to the hooks.
     */
    private final Context context;
    private final MessageBus messageBus;
    private final SharedDeviceManager sharedDeviceManager;

    public static final String REPORT_SHARED_DEVICE_ACTION = "report_azure_sso_shareddevice_failure";
    public static final Companion companion = new Companion();

    @Inject
    public SharedDeviceSsoFailureTask(final Context context,
                                      final NotificationPresenter notificationMessageManager,
                                      final @Named("named-main-activity") Class<? extends Activity> mainActivity,
                                      final MessageBus messageBus,
                                      final SharedDeviceManager sharedDeviceManager) {
        super(context, notificationMessageManager, mainActivity, messageBus, sharedDeviceManager);
        this.context = context;
        this.messageBus = messageBus;
        this.sharedDeviceManager = sharedDeviceManager;
    }

    @Override
    protected void onLoginRequested() {
        String failureMessage = context.getString(R.string.azure_sso_success_but_misc_shared_device_login_error);
        showNotification(failureMessage);
        // The notification is shown first; the state write and the announcement follow in that
        // order, matching the sequence the base class uses for state 0.
        sharedDeviceManager.setStoredState(1);
        messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.configuration_written");
    }

    @Override
    protected void onLogoutRequested() {
        String failureMessage = context.getString(R.string.azure_sso_success_but_misc_shared_device_logout_error);
        // No state change here; the base class performs the reset after this returns.
        showNotification(failureMessage);
    }

    public static final class Companion {
        private Companion() { }
    }
}
