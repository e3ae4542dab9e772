/*
 * Wraps PriorityInstallManager.reportInstallationTimeoutWarningMessage as a one-argument function
 * for timers: the generic invoke unboxes the argument to a long and forwards it to the manager
 * given as receiver.
 */
package priority.install;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/* Function reference that alerts an admin when the installation timeout has occurred */
final class TimeoutWarningCallback extends FunctionReferenceImpl implements Function1 {
    TimeoutWarningCallback(final Object receiver) {
        super(1, receiver, PriorityInstallManager.class,
                "reportInstallationTimeoutWarningMessage", "reportInstallationTimeoutWarningMessage(J)V", 0);
    }

    @Override
    public Object invoke(final Object object) {
        // The argument must be a Number; anything else throws ClassCastException before the
        // manager is reached.
        invoke(((Number) object).longValue());
        return Unit.INSTANCE;
    }

    public final void invoke(final long totalMilliseconds) {
        ((PriorityInstallManager) this.receiver).reportInstallationTimeoutWarningMessage(totalMilliseconds);
    }
}
