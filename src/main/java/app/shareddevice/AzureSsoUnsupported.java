/*
 * A SharedDeviceSessionHandler in which every operation only logs a warning that Azure SSO needs
 * device owner; nothing is changed, and login checks always report false.
 */
package app.shareddevice;

import android.app.Activity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.Boxing;

final public class AzureSsoUnsupported implements SharedDeviceSessionHandler {

    private static final String UNSUPPORTED_MESSAGE = "Azure SSO is only supported on device owner";
    private static final Logger logger;
    public static final AzureSsoUnsupported.Companion Companion;

    @Override
    public void logout() {
        logger.warn("Azure SSO is only supported on device owner");
    }

    @Override
    public Object checkLoggedIn(Continuation<? super Boolean> completion) {
        logger.warn("Azure SSO is only supported on device owner");
        // Returns boxed false directly instead of suspending, so callers awaiting the check get an
        // immediate not-logged-in result; the continuation is never used.
        return Boxing.boxBoolean(false);
    }

    @Override
    public void applyToActivity(Activity activity) {
        logger.warn("Azure SSO is only supported on device owner");
    }

    static {
        Companion = new AzureSsoUnsupported.Companion();
        logger = LoggerFactory.getLogger(AzureSsoUnsupported.class);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
