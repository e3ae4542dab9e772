/*
 * Supplies the device-side steps of an unlock command: keeping the screen awake for a given
 * duration or letting it sleep again, locking the screen, starting the unlock activity and
 * connecting the server connection. The constructor builds a single wake lock holder from the
 * context and screen waker, and both the keep-on and release methods act on that one holder. A
 * failure while acquiring the wake lock is only logged. A failure while releasing it is rethrown
 * to the caller unchanged.
 */
package net.quaritor.mobicontrol.auth.command;

import android.content.Context;

import com.google.inject.Inject;

import app.agent.ServerConnection;

import net.quaritor.mobicontrol.admin.ScreenUnlockHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import device.control.DeviceActionException;
import device.control.DeviceActions;

import wakeup.WakeUpException;
import wakeup.WakeLockHolder;
import wakeup.ScreenWaker;

public final class UnlockDeviceCommandHelper {
    public static final Companion Companion = new Companion();
    private static final Logger LOGGER = LoggerFactory.getLogger(UnlockDeviceCommandHelper.class);
    private final DeviceActions deviceManager;
    private final ScreenUnlockHelper screenUnlockHelper;
    private ServerConnection connectivityManager;
    private final ScreenWaker wakeUpHelper;
    private final WakeLockHolder wakeUpHandler;

    @Inject
    public UnlockDeviceCommandHelper(Context context, DeviceActions deviceManager, ScreenUnlockHelper screenUnlockHelper,
            ServerConnection connectivityManager, ScreenWaker wakeUpHelper) throws WakeUpException {
        this.deviceManager = deviceManager;
        this.screenUnlockHelper = screenUnlockHelper;
        this.connectivityManager = connectivityManager;
        this.wakeUpHelper = wakeUpHelper;
        // WakeLockHolder.create may throw WakeUpException, which is why the constructor declares
        // it; if it throws, no helper is built.
        wakeUpHandler = WakeLockHolder.create(context, wakeUpHelper);
    }

    public final void disableKeepingScreenOn() {
        try {
            wakeUpHandler.releaseLock();
        } catch (Throwable e) {
            // rethrow never returns normally, so this throw exists only for the compiler; the
            // caller gets the original throwable, even a checked one, although the method declares
            // none.
            throw rethrow(e);
        }
    }

    public final void keepScreenOnForDuration(long duration) {
        LOGGER.debug("begin");
        try {
            // Failure is logged and swallowed, so the caller cannot tell whether the screen was
            // actually kept on.
            wakeUpHandler.acquireLock(duration);
        } catch (WakeUpException e) {
            LOGGER.error("- Failed to Wake-up device", e);
        }

        LOGGER.debug("end");
    }

    public final void lockScreen() throws DeviceActionException {
        deviceManager.lockScreen();
    }

    public final void startUnlockActivity() {
        screenUnlockHelper.startUnlockActivity();
    }

    public final boolean connectAgent() {
        // Returns whatever the server connection's connect call returns for the argument true.
        return connectivityManager.connect(true);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so this cast performs no check at runtime and the throwable propagates with
        // its own type.
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {}
    }
}
