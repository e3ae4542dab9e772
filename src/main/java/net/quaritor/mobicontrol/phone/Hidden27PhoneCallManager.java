/*
 * Ends the active call through the hidden ITelephony binder of the "phone" system service, which
 * each instance looks up once when it is constructed. If that lookup gave null, endCall does
 * nothing. Reflection failures are logged rather than thrown, and so is an exception from endCall
 * itself, because invoke wraps it.
 */
package net.quaritor.mobicontrol.phone;

import android.os.ServiceManager;

import com.android.internal.telephony.ITelephony;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Hidden27PhoneCallManager implements PhoneCallManager {
    private static final Logger LOGGER;
    public static final Companion Companion;
    private final ITelephony telephonyService = ITelephony.Stub.asInterface(ServiceManager.getService("phone"));

    static {
        Companion = new Companion();
        Logger logger = LoggerFactory.getLogger(Hidden27PhoneCallManager.class);
        LOGGER = logger;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void endCall() {
        try {
            ITelephony iTelephony = this.telephonyService;
            if (iTelephony != null) {
                // endCall() is the hidden interface's up to Android 8.1, this manager's range; the
                // Android 15 platform the build compiles against no longer declares it.
                ITelephony.class.getMethod("endCall").invoke(iTelephony);
            }
        } catch (ReflectiveOperationException remoteException) {
            LOGGER.error("Failed to end call", remoteException);
        }
    }
}
