/*
 * Supplies the two failure hooks for plain Azure SSO failures: each hook looks up a localized
 * sign-in or sign-out error string and shows it through the base class notification. The base
 * class still resets the shared device state after the sign-out hook.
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
 * Reports Azure SSO sign-in and sign-out failures to the user in a dedicated notification.
 */
public final class AzureSsoFailureTask extends AbstractSharedDeviceTask {

    public static final String REPORT_FAILURE_ACTION = "report_azure_sso_failure";
    public static final Companion companion = new Companion();

    /**
     * A separate reference is kept because the base class field is private.
     */
    private final Context context;

    @Inject
    public AzureSsoFailureTask(final Context context,
                               final NotificationPresenter notificationMessageManager,
                               final @Named("named-main-activity") Class<? extends Activity> mainActivity,
                               final MessageBus messageBus,
                               final SharedDeviceManager sharedDeviceManager) {
        super(context, notificationMessageManager, mainActivity, messageBus, sharedDeviceManager);
        this.context = context;
    }

    @Override
    protected void onLoginRequested() {
        // Argument "1": only a notification; no state change is made for sign-in failures.
        String failureMessage = context.getString(R.string.azure_sso_misc_shared_device_login_error);
        showNotification(failureMessage);
    }

    @Override
    protected void onLogoutRequested() {
        // Argument "0": after this returns, the base class stores state 0 and announces the
        // configuration.
        String failureMessage = context.getString(R.string.azure_sso_misc_shared_device_logout_error);
        showNotification(failureMessage);
    }

    public static final class Companion {
        private Companion() { }
    }
}
