/*
 * Implements LockdownHandler with four operations that each only write a debug message naming that
 * operation. The class holds no state, so calls in any order have no effect beyond logging.
 */
package lockdown.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * No-operation implementation of [LockdownHandler].
 */
public final class NoOpLockdownHandler implements LockdownHandler {
    private static final Logger logger;
    @NotNull
    public static final Companion Companion = new Companion(null);

    @Override
    public void manageLockdownConfigChange(boolean enable) {
        logger.debug("No implementation of manageLockdownConfigChange");
    }

    @Override
    public void handleIdpConflict() {
        logger.debug("No implementation of handleIdpConflict");
    }

    @Override
    public void handleAzureConflict() {
        logger.debug("No implementation of handleAzureConflict");
    }

    @Override
    public void logout() {
        logger.debug("No implementation of logout");
    }

    static {
        // The logger is created once in the static initializer and shared by all instances.
        Logger logger2 = LoggerFactory.getLogger(NoOpLockdownHandler.class);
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
