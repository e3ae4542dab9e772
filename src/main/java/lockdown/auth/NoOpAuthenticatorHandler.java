/*
 * Implements LockdownStateListener with four lifecycle callbacks that only write a fixed debug
 * message each. The class holds no state and calls nothing else, so any call order is accepted and
 * has no effect beyond logging.
 */
package lockdown.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No-operation implementation of [LockdownStateListener].
 */
public final class NoOpAuthenticatorHandler implements LockdownStateListener {
    private static final Logger logger;
    @NotNull
    public static final Companion Companion = new Companion(null);

    @Override
    public void onStart() {
        logger.debug("No implementation of disableAuthenticator");
    }

    @Override
    public void onStop() {
        logger.debug("No implementation of disableZenvovo");
    }

    @Override
    public void onResume() {
        logger.debug("No implementation of enableZenvovo");
    }

    @Override
    public void onPause() {
        logger.debug("No implementation of enableAuthenticator");
    }

    static {
        // The logger is created once in the static initializer and checked for null before use.
        Logger logger2 = LoggerFactory.getLogger(NoOpAuthenticatorHandler.class);
        Intrinsics.checkNotNullExpressionValue(logger2, "getLogger(...)");
        logger = logger2;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
