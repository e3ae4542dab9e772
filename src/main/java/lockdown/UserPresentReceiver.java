/*
 * On each user-present bus message, while lockdown is enabled, this puts the lockdown screen back.
 * It hides the Knox system bar, stops the splash screen manager and notifies the lockdown listener
 * that lockdown has started.
 */
package lockdown;

import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;
import com.samsung.android.knox.kiosk.KioskMode;

import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

@Subscriptions(
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT")
)
public final class UserPresentReceiver implements MessageReceiver {

    private final LockdownListener systemUiManager;
    private final StartStoppable splashScreenLockdownManager;
    private final LockdownSettingsStore lockdownStorage;
    private final KioskMode kioskMode;

    @Inject
    public UserPresentReceiver(
            LockdownListener systemUiManager,
            StartStoppable splashScreenLockdownManager,
            LockdownSettingsStore lockdownStorage,
            KioskMode kioskMode
    ) {
        Intrinsics.checkNotNullParameter(systemUiManager, "systemUiManager");
        Intrinsics.checkNotNullParameter(splashScreenLockdownManager, "splashScreenLockdownManager");
        Intrinsics.checkNotNullParameter(lockdownStorage, "lockdownStorage");
        Intrinsics.checkNotNullParameter(kioskMode, "kioskMode");
        this.systemUiManager = systemUiManager;
        this.splashScreenLockdownManager = splashScreenLockdownManager;
        this.lockdownStorage = lockdownStorage;
        this.kioskMode = kioskMode;
    }

    /**
     * The system bar is hidden first, then the splash is stopped, and the listener is notified
     * last.
     */
    public final void applyLockdownScreen() {
        kioskMode.hideSystemBar(true);
        splashScreenLockdownManager.stop();
        systemUiManager.onLockdownStart();
    }

    @Override
    public void receive(Message2 message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Both the destination and the lockdown setting must match. A user-present message with
        // lockdown off does nothing.
        if (message.isDestination("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT") && lockdownStorage.isLockdownEnabled()) {
            applyLockdownScreen();
        }
    }
    
}
