/*
 * Logs a shared user out after a configured number of minutes. When the message bus delivers a
 * login status change, startAutoLogoutTimer reads the auto logout setting. For a native user
 * logged in as a shared user, it restarts a tagged alarm. When that alarm fires, onTimeout checks
 * the same user state again and sends the logout message over the bus. Beyond the alarm it
 * registers, the class keeps no state between these two steps.
 */
package app.zenvovo;

import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import com.google.inject.Inject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceManager;
import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;
import net.quaritor.mobicontrol.util.AlarmTimeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the shared user out once the configured auto logout timeout has elapsed.
 */
@Subscriber
public final class SharedDeviceAutoLogout implements AlarmTimeout.TimeoutListener {

    private final SharedDeviceManager sharedDeviceManager;
    private final SharedDeviceSettings sharedDeviceStorage;
    private final AlarmTimeout alarmTimeout;
    private final MessageBus messageBus;

    private static final long TIMEOUT_MINUTES = 60L;
    private static final long MILLIS_PER_SECOND = 1000L;

    public static final String SHARED_DEVICE_AUTO_LOGOUT = "SHARED_DEVICE_AUTO_LOGOUT";
    private static final String USER_LOGIN_STATUS_CHANGED = "net.quaritor.mobicontrol.multiuser.user_login_status_changed";

    public static final Companion Companion = new Companion(null);

    private static final Logger LOG = LoggerFactory.getLogger(SharedDeviceAutoLogout.class);

    @Inject
    public SharedDeviceAutoLogout(final SharedDeviceManager sharedDeviceManager,
                                  final SharedDeviceSettings sharedDeviceStorage,
                                  final AlarmTimeout alarmTimeout,
                                  final MessageBus messageBus) {

        this.sharedDeviceManager = sharedDeviceManager;
        this.sharedDeviceStorage = sharedDeviceStorage;
        this.alarmTimeout = alarmTimeout;
        this.messageBus = messageBus;
    }

    /**
     * Checks the user state again when the alarm fires, so no logout message is sent if the user
     * is no longer logged in as a shared user.
     */
    @Override
    public void onTimeout() {
        if (sharedDeviceManager.isNativeUser() && sharedDeviceManager.isLoggedInAsSharedUser()) {
            messageBus.sendMessage("net.quaritor.mobicontrol.multiuser.user_logout");
        }
    }

    @Subscriptions(@Subscription(USER_LOGIN_STATUS_CHANGED))
    public void startAutoLogoutTimer() {
        int timeoutMinutes = sharedDeviceStorage.getAutoLogout();
        // A setting of zero or below turns auto logout off: nothing is cancelled or started.
        if (sharedDeviceManager.isNativeUser() && timeoutMinutes > 0 && sharedDeviceManager.isLoggedInAsSharedUser()) {
            // Cancels the alarm under this tag before starting a new one under the same tag, so a
            // new status change starts the countdown afresh.
            alarmTimeout.cancel(SharedDeviceAutoLogout.SHARED_DEVICE_AUTO_LOGOUT);
            // The long constants make the product long arithmetic, so the int setting cannot
            // overflow: a setting of 5 gives 5 × 60 × 1000 = 300000.
            alarmTimeout.start(timeoutMinutes * TIMEOUT_MINUTES * MILLIS_PER_SECOND, this, SharedDeviceAutoLogout.SHARED_DEVICE_AUTO_LOGOUT);
            LOG.debug("started timer for {} min", timeoutMinutes);
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
