/*
 * Ends the current call through TelecomManager and, if that reports failure, posts one more
 * attempt 500 ms later on the injected handler. Both results are only logged, so callers of
 * endCall never learn whether the call ended, and a failed second attempt is not retried.
 */
package net.quaritor.mobicontrol.phone;

import android.os.Handler;
import android.telecom.TelecomManager;

import com.google.inject.Inject;

import app.annotations.ParamBindingQualifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Plus90PhoneCallManager implements PhoneCallManager {
    private static final int CALL_INIT_DELAY = 500;
    private static final Logger LOGGER;
    public static final Companion Companion;
    private final Handler handler;
    private final TelecomManager telecomManager;

    static {
        Companion = new Companion();
        Logger logger = LoggerFactory.getLogger(Plus90PhoneCallManager.class);
        LOGGER = logger;
    }

    @Inject
    public Plus90PhoneCallManager(TelecomManager telecomManager,
            @ParamBindingQualifier Handler handler) {
        this.telecomManager = telecomManager;
        this.handler = handler;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public void endCall() {
        boolean endCallStatus = this.telecomManager.endCall();
        LOGGER.debug("First attempt to end call status: {}", Boolean.valueOf(endCallStatus));
        if (!endCallStatus) {
            // Retry once after a short delay if the first attempt failed
            this.handler.postDelayed(() ->
                    {
                        boolean endCallStatus2 = Plus90PhoneCallManager.this.telecomManager.endCall();
                        LOGGER.debug("Second attempt to end call status: {}", Boolean.valueOf(endCallStatus2));
                    },
                    500);
        }
    }
}
